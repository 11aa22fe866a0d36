/*
 * Persists the alarm settings as one nine-byte record in the "cfg" record store. Bytes 0–4 hold
 * the five speak flags, then begin hour, end hour, volume and auto-off hour, which are kept in
 * memory as decimal strings. When reading fails, loadConfig sets defaults and writes them through
 * saveConfig.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AlarmConfig 
{	public boolean[] 	speakFlags=new boolean[5];
	public String 		hourAutoOff;
	public String 		volumeHourMmf;
	public String 		hourBegNightMode;
	public String 		hourEndNightMode;
	
	// Доступ к данным
	private static RecordStore myStore;
	
	// Load data from flash; on failure fall back to defaults and store them
	public void loadConfig()
	{
		byte[] data = new byte[9];
		
		try	{
			myStore=RecordStore.openRecordStore("cfg",true);
			
			// A fresh store has no record 1, so this throws and the defaults below are written.
			data=myStore.getRecord(1);
			for (int i=0; i<5; i++)
				{
				if (data[i] == 0x00) speakFlags[i]=false; else speakFlags[i]=true;
				}
			// Masking reads each byte as 0–255, so a stored 200 gives "200", not "-56".
			hourBegNightMode = Integer.toString(data[5] & 0xFF);
			hourEndNightMode = Integer.toString(data[6] & 0xFF);
			volumeHourMmf = Integer.toString(data[7] & 0xFF);
			hourAutoOff = Integer.toString(data[8] & 0xFF);
			
			} 
		catch(RecordStoreException ex) 
			{
			speakFlags[0]=true;
			speakFlags[1]=false;
			speakFlags[2]=true;
			speakFlags[3]=true;
			speakFlags[4]=false;
			hourAutoOff="99";
			volumeHourMmf="6";
			hourBegNightMode="23";
			hourEndNightMode="7";
			saveConfig();
			}
		try {
			myStore.closeRecordStore();
			} 
		catch(RecordStoreException ex) {
			}
	}

	// Store config to flash memory
	public void saveConfig()
	{
		byte[] data = new byte[9];
		for (int i=0; i<5; i++)
			if (speakFlags[i]) data[i] = 0x01; else data[i] = 0x00;

		data[5] = (byte) (Integer.parseInt(hourBegNightMode) & 0xFF);
		data[6] = (byte) (Integer.parseInt(hourEndNightMode) & 0xFF);
		// Only the low four bits are kept: 6 stays 6, 17 becomes 1.
		data[7] = (byte) (Integer.parseInt(volumeHourMmf) & 0x0F);
		data[8] = (byte) (Integer.parseInt(hourAutoOff) & 0xFF);
		
		try 
			{
			myStore=RecordStore.openRecordStore("cfg",true);
			// The first record added to an empty store gets ID 1, the ID that loadConfig reads.
			if (myStore.getNumRecords() == 0 ) {
				myStore.addRecord(data, 0, 9);
				} else {
				myStore.setRecord(1,data,0,9);
				}
			} 
		catch(RecordStoreException ex) 
			{
			}
		
		try {
			myStore.closeRecordStore();
			} 
		catch(RecordStoreException ex) 
			{
			}
	}
}
