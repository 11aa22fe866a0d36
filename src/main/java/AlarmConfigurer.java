/*
 * A MIDlet that edits the AlarmConfig settings through four screens reached from an implicit main
 * list. The constructor loads the config once and builds the speak-flag list and the three forms,
 * and startApp builds the main list on its first call only. commandAction routes each command by
 * the screen that raised it. Choosing a main-list entry copies the current values into that
 * screen, Save writes the edited values back and calls saveConfig, and Back returns to the main
 * list or, from the main list itself, quits.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class AlarmConfigurer extends MIDlet implements CommandListener 
{
	/**
	 * Every screen shares both commands, so commandAction tells them apart by comparing the
	 * displayable as well as the command.
	 */
	private static final Command CMD_OK = 	new Command("Save",Command.OK,1);
	private static final Command CMD_BACK = new Command("Back",Command.BACK,1);
	private Display display;
	
	private List mainList;
	private List multipleList;
	private Form AutoOffForm;
	private Form NightModeForm;
	private Form VolumeHourForm;
	private TextField HourOffField;
	private TextField HourBegField;
	private TextField HourEndField;
	private TextField VolumeHourField;
	
	private AlarmConfig alarmCfg;
	
	/**
	 * Set in the constructor and cleared once the main list is built, so a resume after pauseApp,
	 * which calls startApp again, keeps the existing screens and selection.
	 */
	private boolean firstTime;
	
	public AlarmConfigurer() 
	{
		super();
		
		display = Display.getDisplay(this);
		
        String[] speakEvents = {
                "До сигнала",
                "После сигнала",
                "При автовключении",
                "Каждый час",
                "В режиме без звука"
        };
        
        // Two-character numeric fields allow values up to 99, which the "99" auto-off default fits
        // in; the volume field holds a single character.
        HourOffField  = new TextField("в час:","",2,TextField.NUMERIC);
        HourBegField  = new TextField("в час:","",2,TextField.NUMERIC);
        HourEndField  = new TextField("в час:","",2,TextField.NUMERIC);
        VolumeHourField  = new TextField("ед.:","",1,TextField.NUMERIC);
        
        alarmCfg = new AlarmConfig();
        // Loaded before any screen is shown, so every screen is filled from stored values or from
        // the defaults.
        alarmCfg.loadConfig();
        // The five entries are in the same order as AlarmConfig.speakFlags, so flag i here is flag
        // i there.
        multipleList = new List("Говорить время", List.MULTIPLE, speakEvents, null);
        multipleList.addCommand(CMD_BACK);
        multipleList.addCommand(CMD_OK);
        multipleList.setCommandListener(this);
        
        NightModeForm = new Form("Ночной режим");
        NightModeForm.append("Включить ночной режим вечером");
        NightModeForm.append(HourBegField);
        NightModeForm.append("Выключить ночной режим утром");
        NightModeForm.append(HourEndField);
        NightModeForm.append("Ночной режим влияет только на произношение каждый час!");
        NightModeForm.addCommand(CMD_BACK);
        NightModeForm.addCommand(CMD_OK);
        NightModeForm.setCommandListener(this);

        VolumeHourForm = new Form("Громкость hour.mmf");
        VolumeHourForm.append("Воспроизводить hour.mmf с громкостью");
        VolumeHourForm.append(VolumeHourField);
        VolumeHourForm.append("0 - с громкостью звонка");
        VolumeHourForm.append("6 - с громкостью клавиатуры");
        VolumeHourForm.addCommand(CMD_BACK);
        VolumeHourForm.addCommand(CMD_OK);
        VolumeHourForm.setCommandListener(this);

        AutoOffForm = new Form("Автовыключение");
        AutoOffForm.append("Выключить телефон");
        AutoOffForm.append(HourOffField);
        AutoOffForm.append("Больше 23 - функция отключена");
        AutoOffForm.addCommand(CMD_BACK);
        AutoOffForm.addCommand(CMD_OK);
        AutoOffForm.setCommandListener(this);

        firstTime = true;
    }
	
	protected void startApp()
	{
		if (firstTime) 
		{
            Image[] icons = null;
            try {
                Image image = Image.createImage("/img/Icon.png");
                // Four copies of one icon, one per main-list entry; if the image fails to load,
                // icons stays null and the list shows text only.
                icons = new Image[4];
                icons[0] = image;
                icons[1] = image;
                icons[2] = image;
                icons[3] = image;
            } catch (IOException e) {
            }
            
			String[] elementsOfList = {
					"Говорить время",
					"Ночной режим",
					"Громкость",
					"Автовыключение"
			};

			// IMPLICIT means that picking an entry fires List.SELECT_COMMAND, which the first
			// branch of commandAction handles.
			mainList = new List("Alarm configurer", List.IMPLICIT, elementsOfList, icons);
			mainList.addCommand(CMD_BACK);
			mainList.setCommandListener(this);
			display.setCurrent(mainList);
			firstTime = false;
		}
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	protected void pauseApp()
	{
	}

	public void commandAction(Command command, Displayable displayable) 
	{
//
// =============== MAIN LIST ===============	
//		
		if (displayable.equals(mainList)) 
			{
			// The selected index picks the screen: 0 speak flags, 1 night mode, 2 volume, 3
			// auto-off. Each case refreshes its screen from alarmCfg first, so edits left with
			// Back are discarded.
			if (command == List.SELECT_COMMAND) 
				{
				if (displayable.equals(mainList) ) 
					{
					switch (((List)displayable).getSelectedIndex()) 
						{
						case 0: 
							multipleList.setSelectedFlags(alarmCfg.speakFlags);
							display.setCurrent(multipleList);
						break;
						case 1: 
							HourBegField.setString(alarmCfg.hourBegNightMode);
							HourEndField.setString(alarmCfg.hourEndNightMode);
							display.setCurrent(NightModeForm);
						break;
						case 2: 
							VolumeHourField.setString(alarmCfg.volumeHourMmf);
							display.setCurrent(VolumeHourForm);
						break;
						case 3: 
							HourOffField.setString(alarmCfg.hourAutoOff);
							display.setCurrent(AutoOffForm);
							
						break;
						}
					}
				}
			else
				{
				if (command == CMD_BACK)
					{
					// destroyApp does nothing, so the MIDlet exits at once; settings were already
					// saved on each Save.
					destroyApp(false);
					notifyDestroyed();
					}
				}
			}
		
//
// =============== MULTIPLE LIST ===============
//	
		else if (displayable.equals(multipleList))
			{
			if (command == CMD_BACK)
				display.setCurrent(mainList);
			else if (command == CMD_OK)
				{
				// Copies the checked states straight into alarmCfg.speakFlags; both the list and
				// the array have five entries.
				multipleList.getSelectedFlags(alarmCfg.speakFlags);
				alarmCfg.saveConfig();
				display.setCurrent(mainList);
				}
			}
		else if (displayable.equals(NightModeForm))
			{
			if (command == CMD_BACK)
				display.setCurrent(mainList);
			else if (command == CMD_OK && HourBegField.size() > 0 && HourEndField.size() > 0)
				{
				// saveConfig parses the text with Integer.parseInt, so Save with an empty field
				// leaves the form open.
				alarmCfg.hourBegNightMode = HourBegField.getString();
				alarmCfg.hourEndNightMode = HourEndField.getString();
				alarmCfg.saveConfig();
				display.setCurrent(mainList);
				}
			}
		else if (displayable.equals(VolumeHourForm))
			{
			if (command == CMD_BACK)
				display.setCurrent(mainList);
			else if (command == CMD_OK && VolumeHourField.size() > 0)
				{
				// saveConfig keeps only the low four bits of this value; a one-character field
				// cannot exceed 9.
				alarmCfg.volumeHourMmf = VolumeHourField.getString();
				alarmCfg.saveConfig();
				display.setCurrent(mainList);
				}
			}
		else if (displayable.equals(AutoOffForm))
			{
			if (command == CMD_BACK)
				display.setCurrent(mainList);
			else if (command == CMD_OK && HourOffField.size() > 0)
				{
				// An hour above 23 is stored as entered; the form text says such a value turns
				// auto-off off.
				alarmCfg.hourAutoOff = HourOffField.getString();
				alarmCfg.saveConfig();
				display.setCurrent(mainList);
				}
			}
	}
}
