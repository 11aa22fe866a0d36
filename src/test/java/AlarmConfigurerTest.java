/*
 * Tests the alarm-settings MIDlet end to end by calling its commandAction directly and polling the
 * Display until the expected screen appears. Each helper builds on the previous one: open selects
 * a main-list entry and waits for the new screen, command fires one of the MIDlet's static Command
 * fields by name, and press also asserts the return to the main list. Saved state is read back
 * through a fresh AlarmConfig or as the raw bytes of record 1 in the "cfg" store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the real MIDlet in MicroEmulator's headless mode, each test on a new, empty record store. */
public class AlarmConfigurerTest {
	private AlarmConfigurer midlet;
	private Display display;
	private List mainList;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "AlarmConfigurer"});
		midlet = (AlarmConfigurer) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// The first non-null screen after startup is the main list, which open and press reuse as
		// their reference.
		mainList = (List) waitFor(null);
	}

	/**
	 * Polls up to 200 times at 10 ms, about two seconds, until a screen other than old is shown,
	 * then fails if none appeared.
	 */
	private Displayable waitFor(Displayable old) throws InterruptedException {
		for (int i = 0; i < 200 && (display.getCurrent() == null || display.getCurrent() == old); i++)
			Thread.sleep(10);
		assertNotSame(old, display.getCurrent());
		return display.getCurrent();
	}

	private Displayable open(int index) throws Exception {
		mainList.setSelectedIndex(index, true);
		// An IMPLICIT list reports a selection as SELECT_COMMAND, so the MIDlet is called as if
		// the user had pressed select.
		midlet.commandAction(List.SELECT_COMMAND, mainList);
		return waitFor(mainList);
	}

	private void command(String name, Displayable screen) throws Exception {
		java.lang.reflect.Field field = AlarmConfigurer.class.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null to get works only because the named Command field is static; setAccessible
		// lets the test read a private one.
		midlet.commandAction((Command) field.get(null), screen);
	}

	private void press(String name, Displayable screen) throws Exception {
		command(name, screen);
		// Both Back and a successful Save must return to the same main-list instance.
		assertSame(mainList, waitFor(screen));
	}

	private static AlarmConfig stored() {
		AlarmConfig cfg = new AlarmConfig();
		cfg.loadConfig();
		return cfg;
	}

	private static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("cfg", false);
		// The store must hold exactly one record, so a save replaces record 1 rather than adding
		// another.
		assertEquals(1, store.getNumRecords());
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	private static TextField field(Displayable form, int index) {
		return (TextField) ((Form) form).get(index);
	}

	@Test
	public void startShowsMainListWithIcon() throws Exception {
		assertEquals("Alarm configurer", mainList.getTitle());
		String[] entries = {"Говорить время", "Ночной режим", "Громкость", "Автовыключение"};
		assertEquals(entries.length, mainList.size());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], mainList.getString(i));
		}
		// MicroEmulator drops the images of an IMPLICIT list, so only the icon's resource is checked.
		assertEquals(16, Image.createImage("/img/Icon.png").getWidth());
	}

	@Test
	public void speakFlagsShowSettingsSaveAndBack() throws Exception {
		List flags = (List) open(0);
		assertEquals("Говорить время", flags.getTitle());
		boolean[] shown = new boolean[5];
		flags.getSelectedFlags(shown);
		assertArrayEquals(new boolean[] {true, false, true, true, false}, shown);

		// Back must discard the edit: flag 0 stays true in storage.
		flags.setSelectedIndex(0, false);
		press("CMD_BACK", flags);
		assertTrue(stored().speakFlags[0]);

		// The test keeps using flags, so it relies on open showing the same List instance again.
		open(0);
		flags.setSelectedIndex(1, true);
		press("CMD_OK", flags);
		assertArrayEquals(new boolean[] {true, true, true, true, false}, stored().speakFlags);
	}

	@Test
	public void nightModeShowsHoursSaveAndBack() throws Exception {
		Displayable form = open(1);
		assertEquals("23", field(form, 1).getString());
		assertEquals("7", field(form, 3).getString());

		field(form, 1).setString("21");
		press("CMD_BACK", form);
		assertEquals("23", stored().hourBegNightMode);

		open(1);
		// An empty end hour makes Save keep the form shown; this is checked right after the call,
		// without waiting.
		field(form, 3).setString("");
		command("CMD_OK", form);
		assertSame(form, display.getCurrent());
		field(form, 1).setString("22");
		field(form, 3).setString("6");
		press("CMD_OK", form);
		assertEquals("22", stored().hourBegNightMode);
		assertEquals("6", stored().hourEndNightMode);
	}

	/** Opens the one-field form at index, checks the value shown and that Save keeps it open while empty, then saves another. */
	private AlarmConfig saveField(int index, String shown, String entered) throws Exception {
		Displayable form = open(index);
		assertEquals(shown, field(form, 1).getString());
		field(form, 1).setString("");
		command("CMD_OK", form);
		assertSame(form, display.getCurrent());
		field(form, 1).setString(entered);
		press("CMD_OK", form);
		return stored();
	}

	@Test
	public void volumeShowsSettingAndSaves() throws Exception {
		assertEquals("3", saveField(2, "6", "3").volumeHourMmf);
	}

	@Test
	public void autoOffShowsSettingAndSaves() throws Exception {
		assertEquals("1", saveField(3, "99", "1").hourAutoOff);
	}

	@Test
	public void firstStartStoresDefaultsAsRecordOne() throws Exception {
		// Five flag bytes (1 for true), then the defaults shown on the forms: 23, 7, 6 and 99.
		assertArrayEquals(new byte[] {1, 0, 1, 1, 0, 23, 7, 6, 99}, record());
	}

	@Test
	public void recordHoldsFlagsAsBytesAndHoursReadBackUnsigned() throws Exception {
		AlarmConfig cfg = stored();
		cfg.speakFlags = new boolean[] {false, true, false, false, true};
		cfg.hourBegNightMode = "200";
		cfg.hourEndNightMode = "0";
		cfg.volumeHourMmf = "9";
		cfg.hourAutoOff = "23";
		cfg.saveConfig();
		// The hour 200 is stored as the signed byte -56 but read back as "200", so loading treats
		// the byte as unsigned.
		assertArrayEquals(new byte[] {0, 1, 0, 0, 1, (byte) 200, 0, 9, 23}, record());
		assertEquals("200", stored().hourBegNightMode);
	}

	@Test
	public void volumeKeepsLowFourBitsOtherBytesEight() {
		AlarmConfig cfg = stored();
		cfg.volumeHourMmf = "17";
		cfg.hourAutoOff = "300";
		cfg.saveConfig();
		// 17 is binary 10001; keeping the low four bits leaves 1.
		assertEquals("1", stored().volumeHourMmf);
		// 300 does not fit in a byte: 300 - 256 = 44.
		assertEquals("44", stored().hourAutoOff);
	}

	@Test
	public void backOnMainListEndsMidlet() throws Exception {
		command("CMD_BACK", mainList);
		// Ending the MIDlet is seen only as the emulator's current MIDlet changing, polled like
		// waitFor.
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(10);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
