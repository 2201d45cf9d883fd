/*
 * Reads and edits one round database file through the RandomAccessFile in app().fstream[fileno].
 * ReadIndexData loads a 100-int header into root and an offset table into rootindex, so record n
 * spans Start_of_data + rootindex[n-1] up to Start_of_data + rootindex[n]. Read_Data seeks there,
 * and parse_input decodes the record's tagged fields into customer, stock, list and the static
 * round data. Growing a record goes through make_gap, which acts on savecustno, the record last
 * passed to Read_Data. save_data closes the stream, copies a changed file to external storage and
 * an archive, then reopens it; saveFiletoDrive uploads a file to Google Drive.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Weekfile {

    /**
     * Shared by every Weekfile instance. Only parse_input sets it, on a tag 101 record of exactly
     * 866 bytes, and ReadRoundData treats a null value as a bad file header.
     */
    public static t_round c_round;
    /**
     * Shared by every instance. ReadRoundData creates it before the Round_Data2 record is read so
     * that tag 103 has an object to fill; getTele2 reads it.
     */
    public static t_round2 c_round2;
    /**
     * parse_input rebuilds this for each record numbered Cust_Min() or above, so it holds the
     * fields of the last customer read.
     */
    public t_customer customer;
    /**
     * Record end offsets relative to Start_of_data, loaded by ReadIndexData from byte 400 of the
     * file. Entries n-1 and n bound record n, and make_gap raises the entries from savecustno
     * upward when a record grows.
     */
    public int rootindex[];
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public short ucn_list[];
    public boolean data_edit;
    /**
     * Indexed by record number minus one: parse_input fills slot custno-1 on tag 100.
     * ReadRoundData sizes the array Stock_Max()+2.
     */
    public t_stock stock[];
    public t_list list = new t_list();
    /**
     * Record number last passed to Read_Data or Read_Data_asString, stored even when that number
     * is rejected. make_gap, write_daypay, add_new_customer and replace_customer all act on this
     * record.
     */
    public int savecustno;
    public String c_website_address;
    public String c_email_address;
    /**
     * File position where the record area begins, (Data_Top() + Index_Base() + 2) * 4, set by
     * ReadIndexData.
     */
    public  int Start_of_data;
    public  t_file_data bstream;
    public Activity act;
    Context context;
    /**
     * Header ints read from offset 0, one per 4 bytes, so slot n sits at byte n*4; the accessors
     * below name single slots.
     */
    public int root[] = new int[100];
    String inputfilename;
    boolean open_result;
    t_stock1 stock1;
    Handler handler1 = new Handler();
    double item_total;
    /**
     * Index into app().fstream that selects this file's stream; the constructor sets it.
     */
    public int fileno = 0;
    public String flags;
    byte[] DBdata;
    int get_data_size;
    public t_order_list[] list_data;


    public Weekfile(int whichfile ) {
        fileno = whichfile;

    }
    /**
     * Like the accessors that follow, returns one slot of root, which is only meaningful after
     * ReadIndexData has run; slots 22 to 24 and 27 to 99 have no accessor here.
     */
    public int DB_type() {
      return(root[0]);
    }

    public int Data_base() {
        return(root[1]);
    }

    public int Data_Top() {
        return(root[2]);
    }

    public int Cust_Min() {
        return(root[3]);
    }

    public int Cust_Max() {
        return(root[4]);
    }

    public int Stock_Min() {
        return(root[5]);
    }

    public int Stock_Max() {
        return(root[6]);
    }

    public int Unpaid() {
        return(root[7]);
    }

    public int Cycleitem() {
        return(root[8]);
    }

    public int TeleNo() {
        return(root[9]);
    }

    public int Vatno() {
        return(root[10]);
    }

    public int ListBasemin() {
        return(root[11]);
    }

    public int ListBasemax() {
        return(root[12]);
    }

    public int Round_Data2() {
        return(root[13]);
    }

    public int DongleInfo() {
        return(root[14]);
    }

    public int website_cust() {
        return(root[15]);
    }

    public int email_cust() {
        return(root[16]);
    }

    public int RoundData() {
        return(root[17]);
    }

    public int Max_index() {
        return(root[18]);
    }

    public int allflagsread() {
        return(root[19]);
    }

    public int MaxCust() {
        return(root[20]);
    }

    public int Data_Size() {
        return(root[21]);
    }

    public int Type_Subtype() {
        return(root[25]);
    }

    public int c_ucn_list() {
        return(root[26]);
    }



    /**
     * Shortcut to the GlobalData singleton that holds the streams, folders, error fields and order
     * lists used throughout this class.
     */
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }



    public t_stock getstock( int index) {
            return stock[index];
    }


    /**
     * Copies infilename into app().data_folder under the same base name, after deleting the files
     * already in that folder. Returns true once the copy is written. A missing source returns
     * false, and any exception is reported through front.BIG_ERROR before false is returned.
     */
    public boolean CopyfiletoMemory(String infilename) {

        try {

            new File(app().data_folder).mkdir();

            File InFile = new File(infilename);
            if (InFile.exists()) {
                FileInputStream infile = new FileInputStream(InFile);

                listfiles();
                deletefiles();
                new File(app().data_folder).mkdirs();

                // The substring keeps the leading slash, so "/sd/x/wk.dat" is appended to
                // data_folder as "/wk.dat".
                File newfile = new File(app().data_folder + infilename.substring(infilename.lastIndexOf("/")));

                if (!newfile.exists()) {
                    newfile.createNewFile();
                }

                FileOutputStream outfile = new FileOutputStream(newfile);
                DataOutputStream write_to_file = new DataOutputStream(outfile);
                // The whole file is copied through one buffer of its full length.
                byte[] buffer = new byte[(int) InFile.length()];


                // The break ends the loop after its first pass, so the single read and write
                // happen exactly once.
                for (int loopindex = 0; loopindex >= 0; loopindex++) {
                    infile.read(buffer, 0, (int) InFile.length());
                     write_to_file.write(buffer, 0, (int) InFile.length());
                     write_to_file.flush();

                    break;
                }
                infile.close();
                write_to_file.close();

                Log.d("Openfile", String.format("Filename = %s", Long.toString(newfile.length()) ));
                listfiles();
                return true;
            }


        } catch (Exception ex) {
            front.BIG_ERROR("File Read/Write Error");
        }


        return false;
    }

    /**
     * Copies the working file data_folder + week_filename over outfilename in one buffer. Returns
     * the new file's length, or -1 after reporting an error; save_data uses that value to decide
     * whether to copy again.
     */
    public synchronized long  CopyfiletoSDCard(String outfilename) {
       long result = -1;


        try {

            File OutFile = new File(outfilename);
            OutFile.delete();

            File InFile = new File(app().data_folder  +  app().week_filename);
            FileInputStream infile = new FileInputStream(InFile);
            FileOutputStream outfile = new FileOutputStream(OutFile);
            byte[] buffer = new byte[(int)InFile.length()];


            infile.read(buffer, 0, (int)InFile.length());
            outfile.write(buffer,0, (int)InFile.length());
            outfile.flush();
            result = OutFile.length();

            infile.close(); outfile.close();

        } catch (final Exception ex) {
            front.BIG_ERROR("NO SDCard");
            result = -1;
        }
        return result;
    }

    private void listfiles() {

        File sdDir = new File(app().data_folder);
        sdDir.listFiles((FilenameFilter) null);

    }

    /**
     * Deletes each entry of data_folder. File.delete leaves non-empty subfolders in place, and a
     * missing folder gives a null list, which is skipped.
     */
    private void deletefiles() {

        File f = new File(app().data_folder);
        File[] files = f.listFiles((FilenameFilter) null);
        if (files != null) {
            for (int i=0; i<files.length; i++)
            {
                files[i].delete();
            }
        }

    }

    /**
     * Returns the raw rootindex entry, which is relative to Start_of_data and is not a file
     * position.
     */
    public int getaddress(int TypeOdata) {


        return rootindex[TypeOdata];

    }

    /**
     * fileopen is cleared only when there was a stream to close.
     */
    public void Closefile() {

        try {
            if (app().fstream[fileno] != null) {
                app().fstream[fileno].close();
                app().fileopen = false;
            }
        } catch (IOException e) {
            front.BIG_ERROR("File close error");
        }
    }

    /**
     * Uploads myFile asynchronously and needs app().mGoogleApiClient to be connected. The first
     * callback gets new Drive contents, copies the file's bytes into them, then creates a file in
     * the Drive root titled with the user name, two spaces and the file name. fileCallback logs
     * the outcome. A read failure is only logged, and the create step still runs with whatever was
     * written.
     */
    public synchronized void saveFiletoDrive( final File myFile) {

        // Start by creating a new contents, and setting a callback.
        Drive.DriveApi.newDriveContents(app().mGoogleApiClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {

                        // If the operation was not successful, we cannot do anything
                        // and must
                        // fail.
                        if (!result.getStatus().isSuccess()) {
                            Log.i("FiletoDrive", "Failed to create new contents.");
                            return;
                        }
                        // Otherwise, we can write our data to the new contents.
                        Log.i("FiletoDrive", "Connection successful, creating new contents...");
                        // Get an output stream for the contents.
                        OutputStream outputStream = result.getDriveContents().getOutputStream();

                        try {

                            FileInputStream inputStream = new FileInputStream(myFile.getPath());

                            // The file is buffered fully in memory, then written to the Drive
                            // contents stream in one call.
                            ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len=inputStream.read(buf)) != -1){
                                bufferOutput.write(buf,0,len);
                            }
                            byte[] bs = bufferOutput.toByteArray();
                            outputStream.write(bs);
                            bufferOutput.flush();

                            outputStream.close();
                            inputStream.close();
                        } catch (FileNotFoundException e1) {
                            Log.w("FiletoDrive", "FileNotFoundException: "+e1.getMessage());
                        } catch (IOException e1) {
                            Log.w("FiletoDrive", "Unable to write file contents."+e1.getMessage());
                        }

                        // Create the initial metadata - MIME type and title.
                         String title = app().user + "  "+myFile.getName();
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                .setMimeType("application/octet-stream").setTitle(title).build();

                        Drive.DriveApi.getRootFolder(app().mGoogleApiClient)
                                .createFile(app().mGoogleApiClient, metadataChangeSet, result.getDriveContents())
                                .setResultCallback(fileCallback);


                        Log.i("Milk_Drive", "new file on Drive ("+title+")");


                    }
                });
    }

    /**
     * Logs whether the Drive file creation succeeded; every saveFiletoDrive call shares this one
     * callback.
     */
    final public ResultCallback<DriveFolder.DriveFileResult> fileCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.i("Milk_Drive", "Error while trying to create the file");
                        return;
                    }
                    Log.i("Milk_Drive", "Successfull !");

                }
            };

    public void onConnectionSuspended(int i) {

    }


    /**
     * When Play services offers a resolution, it is started on act with request code 9000, so act
     * must be set beforehand; otherwise only the error code is logged.
     */
    public void onConnectionFailed(ConnectionResult result) {
        Log.w("Milk_Drive","failed to connected to google ");

        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(act, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Milk_Drive", "Location services connection failed with code " + result.getErrorCode());
        }
    }
    public void onConnected(Bundle arg0) {

        Log.w("Milk_Drive","Connected to google ");
    }


    /**
     * Passing a null activity means save_data never schedules a Drive backup.
     */
    public void save_data1()
    {

        save_data(null);
    }



    /**
     * Closes the stream. Only when the file's modification time differs from app().filedate does
     * it copy the file to mysdcard + "Milk/" and to a timestamped copy in mysdcard +
     * "Milk_Archive/". The stream is then reopened read-write so callers can keep using
     * fstream[fileno]; an IOException skips the reopen. When act is given and Drive backup is on,
     * a backup time five minutes (300000 ms) ahead is set, unless one is already pending.
     */
    public void save_data(Activity act)
    {
        try {

            long result = 0;
            long size = 0;
            // size is the length before closing; it stays 0 when no stream was open.
            if (app().fstream[fileno]!= null){
                size = app().fstream[fileno].length();
                app().fstream[fileno].close();

            }

            Log.d("Save data", "fileclosed!");

            Log.d("Save data", app().data_folder);
            Log.d("Save data", app().week_filename);

            File w = new File(app().data_folder + app().week_filename);
            // Recording the new time first means an unchanged file is not copied again on the next
            // save.
            if (app().filedate!= w.lastModified()) {
                app().filedate = w.lastModified();

                // Only result == 0 keeps this loop going, so the copy repeats while it reports an
                // empty file; any length, or the -1 failure code, ends it.
                while (result == 0 && result != -1 && result != size) {
                    result = CopyfiletoSDCard(app().mysdcard + "Milk/" + app().week_filename);
                }
                File w2 = new File(app().mysdcard + "Milk/" + app().week_filename);
                // Gives the copy the working file's timestamp, so both show the same modification
                // time.
                w2.setLastModified(app().filedate);

                Log.d("Save data", "file copied 1");

                Date fileDate = Calendar.getInstance().getTime();
                // The suffix is an underscore, two-digit year, month and day, another underscore,
                // then the 24-hour hour and minute, appended after the week filename.
                SimpleDateFormat dateFormat = new SimpleDateFormat("_yyMMdd_HHmm");
                String date = dateFormat.format(fileDate);


                result=CopyfiletoSDCard(app().mysdcard + "Milk_Archive/" + app().week_filename+date);

                Log.d("Save data", "file copied 1");

                if (app().main_google_drive && act != null) {
                    Log.i("Milk_Drive", "Creating new contents.");
                    // A value of 0 means no backup is pending; an existing time is left unchanged.
                    if (app().nextbackup_at_time == 0) app().nextbackup_at_time = System.currentTimeMillis() + (5 * 60 * 1000);
                }
            }
            app().fstream[fileno] = new RandomAccessFile(app().data_folder + app().week_filename, "rw");

        } catch (IOException e) {
            front.BIG_ERROR("File close error 2");
        }
    }

    /**
     * The first telephone number is kept in the itm text of stock slot 501. It counts as present
     * when it is non-empty after trimming and does not start with '*'; the stock array must have
     * at least 502 entries.
     */
    public boolean gotgoodTele1() {

        if (stock[501]!= null) {
            if ((!stock[501].itm.trim().startsWith("*")) && (!stock[501].itm.trim().isEmpty())) {
                return true;
            }
        }
        else {
            return false;
        }
        return false;
    }


    /**
     * Applies the gotgoodTele1 rule to any string: null, blank or '*'-prefixed text counts as
     * absent.
     */
    public boolean textPresent(String textfield) {

        if(textfield == null) return false;


        if ((!textfield.trim().startsWith("*")) && (!textfield.trim().isEmpty())) {
            return true;
        }


        return false;
    }


    public String getTele1() {
        return stock[501].itm.trim();
    }

    /**
     * Needs c_round2, which ReadRoundData creates, to be non-null.
     */
    public String getTele2() {
        return c_round2.telephone2.trim();
    }


    /**
     * Builds CRLF-separated lines from the file in app().Weekf[0], whichever instance is called. A
     * heading comes first, then Tel, Mob, Email and Website lines, each only for values that pass
     * gotgoodTele1 or textPresent.
     */
    public String getContactDetails() {

        String text = "";

        text = text + "Contact Details:-" + "\r\n";

        if (app().Weekf[0].gotgoodTele1()) {
            text = text + "    Tel: " + app().Weekf[0].getTele1() +  "\r\n";
        }
        if (app().Weekf[0].textPresent(app().Weekf[0].getTele2())) {
            text = text + "    Mob: " + app().Weekf[0].getTele2() + "\r\n";
        }
        if (app().Weekf[0].textPresent(app().Weekf[0].c_email_address)) {
            text = text + "  Email: " + app().Weekf[0].c_email_address + "\r\n";
        }
        if (app().Weekf[0].textPresent(app().Weekf[0].c_website_address)) {
            text = text + "Website: " + app().Weekf[0].c_website_address + "\r\n";
        }

        return text;
    }


    /**
     * Inserts the record in customer as a new record numbered savecustno. It opens a 4-byte slot
     * in the index, raises Data_Top and Cust_Max in the header, rereads the index, grows the new
     * record by the packet length and writes the packet. Orders at or after the new number are
     * renumbered up by one. The new customer's delivery lines are then inserted into
     * app().m_orders at app().lasttouched.
     */
    public synchronized void  add_new_customer() {
        byte[] packet = app().Weekf[0].customer.pack_data(false, (short) savecustno);

        int new_custno = savecustno;

        int startaddress;

        // Byte position of index entry savecustno-1. The index starts at byte 400 (Index_Base() *
        // 4), so savecustno 5 gives 416.
        startaddress = (savecustno - 1)*4+400;

        try
        {

            int length = (int)app().fstream[fileno].length();
            // Every byte from that entry to the end of the file moves up 4, which duplicates the
            // entry. The new record therefore starts empty, with equal start and end offsets.
            if (length > startaddress) {
                int lengthremaining = length-startaddress;
                byte[] buffer = new byte[lengthremaining];
                app().fstream[fileno].seek(startaddress);
                app().fstream[fileno].readFully(buffer, 0, buffer.length);
                app().fstream[fileno].seek(startaddress+4);
                app().fstream[fileno].write(buffer, 0, buffer.length);
            }
            // The record area moved with the shift, so Start_of_data follows it; ReadIndexData
            // below recomputes the same value from the new Data_Top.
            Start_of_data += 4;
            // Header slot n sits at byte n*4, so Data_Top is at 8 and Cust_Max at 16; both are
            // written through ByteSwapper.swap like the rest of the header.
            app().fstream[fileno].seek(8);
            root[2]++;
            app().fstream[fileno].writeInt(ByteSwapper.swap(root[2]));    //Data_Top
            app().fstream[fileno].seek(16);
            root[4]++;
            app().fstream[fileno].writeInt(ByteSwapper.swap(root[4]));    //Cust_Max
            // Rereading makes rootindex one entry longer, to match the raised Data_Top.
            ReadIndexData();

            // With an empty slot, make_gap has no spare room. It shifts everything after the
            // record up by the packet length and returns the record's start, where the packet is
            // written.
            int offset = make_gap(0,packet.length);
            app().fstream[fileno].seek(offset);
            app().fstream[fileno].write(packet, 0, packet.length);


            // Each order at or after the new number moves up one. For a heading line (itemno -1),
            // the number inside the last parentheses is rewritten as Custno - Cust_Min(): "Smith
            // (4)", with Custno raised to 105 and Cust_Min() 100, becomes "Smith (5)".
            for (int v = 0;v < app().m_orders.size();v++) {
                if (app().m_orders.get(v).Custno >= new_custno) {
                    Order order = app().m_orders.get(v);
                    order.Custno+= 1;
                    if (order.itemno == -1) {
                        int start_brace = order.line[0].lastIndexOf("(");
                        int end_brace = order.line[0].lastIndexOf(")");
                        if (start_brace != 0) {
                            // Walks end_brace back to just after the last digit before ')', so the
                            // text after the number, including the ')', is kept.
                            while (end_brace > start_brace+2) {
                                if (Character.isDigit(order.line[0].charAt(end_brace-1))) {
                                    break;
                                }
                                end_brace -= 1;
                            }
                            String title = order.line[0].substring(0,start_brace+1);
                            title = title + Integer.toString(order.Custno - app().Weekf[0].Cust_Min());
                            if (end_brace > 0) {
                                title = title + order.line[0].substring(end_brace);
                            }
                            order.line[0] = title;
                        }
                    }
                    app().m_orders.set(v, order);
                }
            }
            app().custno = new_custno;
            ArrayList<Order> temp_list = app().get_Delivery_line();

            for (int loop =0; loop< temp_list.size();loop++) {
                app().m_orders.add(app().lasttouched + loop, temp_list.get(loop));
            }


        }
        catch (IOException e)
        {
            front.BIG_ERROR("Error in Add New Cust");
        }
    }

    /**
     * Writes customer back over record savecustno. If the packed data is larger than the record's
     * slot, make_gap first widens it from the record's start; the packet then overwrites the
     * record, which is parsed again. This customer's order lines starting at app().lasttouched are
     * replaced with fresh delivery or payment lines, chosen by app().from_delivery_list.
     */
    public synchronized void  replace_customer() {

        byte[] packet = app().Weekf[0].customer.pack_data(false,(short)savecustno);
        app().log_changes(false);

        int startaddress;
        int sizeofolddata;

        int index = savecustno - 1;


        // Index entry savecustno - 1 holds where the record starts, and entry savecustno holds
        // where it ends.
        startaddress = rootindex[index];
        sizeofolddata = rootindex[index + 1] - startaddress;

        int address = Start_of_data + startaddress;
        try
        {
            app().fstream[fileno].seek(address+1);
            // getsize is the used length stored in the record header, just after its marker byte.
            short getsize = ByteSwapper.swap(app().fstream[fileno].readShort());

            Log.d("Replace Cust len = ",Integer.toString(packet.length));
            if (sizeofolddata < packet.length) {


                // Passing the record start as sfromaddress makes make_gap shift from the start of
                // this record. This record's old bytes move too, but the packet overwrites them
                // next. Worked case: used 60, packet 75, slot 64 gives a request of 15, of which 4
                // bytes come from the slot's slack and 11 from shifting.
                app().Weekf[0].make_gap(address,packet.length-getsize);
            }

            app().fstream[fileno].seek(address);
            app().fstream[fileno].write(packet, 0, packet.length);

            // Parsing the record again refreshes customer and its stored file offsets from what
            // was just written.
            app().Weekf[0].Read_Data(savecustno);
            app().custno = savecustno;
            ArrayList<Order> temp_list;
            if (app().from_delivery_list) {
                temp_list = app().get_Delivery_line();
            }
            else {
                temp_list = app().get_Payment_line(true);
            }



            // Removes the consecutive order lines at app().lasttouched that belong to this
            // customer, stopping at the end of the list or at the first other customer.
            while (true) {

                if ((app().lasttouched >= app().m_orders.size()) || (app().m_orders.get(app().lasttouched).Custno != savecustno)) break;
                app().m_orders.remove(app().lasttouched);
            }


            for (int loop =0; loop< temp_list.size();loop++) {
                app().m_orders.add(app().lasttouched + loop, temp_list.get(loop));
            }

        }
        catch (IOException e)
        {
            front.BIG_ERROR("Error in Replace Cust");
        }
    }


    /**
     * Uses this instance's header slot 26 and ucn_list to pick the two records, but reads them on
     * the Weekfile at index file, so the loaded customer ends up in that Weekfile.
     */
    public void getCustnofromUcn(int file , int UCN){

        app().Weekf[file].Read_Data(c_ucn_list());
        app().Weekf[file].Read_Data(ucn_list[UCN]);

    }


   /**
    * Opens the stream and reads only the header and index, without the stock, round or email
    * records. stock is allocated only when the index passed its checks, and db_error is left as it
    * was.
    */
   public void Short_Openfile(String inputfilename)
    {
        try {
            app().fstream[fileno] = new RandomAccessFile(inputfilename, "rw");
            boolean indexRead = ReadIndexData();
            customer = new t_customer(this,fileno);
            data_edit = false;

            if (indexRead) stock = new t_stock[Stock_Max()+2];

        }

        catch (FileNotFoundException e) {
            front.BIG_ERROR("File not found EXCEPT");
        }
        catch (SecurityException x) {
            front.BIG_ERROR("File security problem!");
        }

        catch (Exception e) {

            front.BIG_ERROR("File input error");

        }
    }

    /**
     * Returns true only when the path is an existing regular file and ReadRoundData succeeds. The
     * error fields are cleared first, so any error afterwards comes from this load. A missing path
     * or a directory gives a 500 ms vibration and a toast instead.
     */
    public boolean Openfile(String inputfilename)
    {
        try {

            app().db_error_severity = 0;
            app().db_error = "";



            File file = new File(inputfilename);
            if (file.exists() && file.isDirectory() == false ) {

                app().setWeekStream( fileno,inputfilename);
                app().fstream[fileno].length();
                // Kept for write_byte, which reopens the stream from app().Weekf[0].inputfilename.
                this.inputfilename = inputfilename;

                if (ReadRoundData()) {
                    customer = new t_customer(this, fileno);

                   return true;
                }
            }
            else {
                // ERROR VIBRATOR
                Vibrator v = (Vibrator)  front.mycontext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
               Toast.makeText(front.mycontext, "File Error", Toast.LENGTH_SHORT).show();
            }

        }
        catch (FileNotFoundException e) {
            front.BIG_ERROR("File not found EXCEPT 2");
        }
        catch (SecurityException x) {
            front.BIG_ERROR("File security problem! 2");
        }
        catch (Exception e) {
            front.BIG_ERROR("File Error/"+ e.getMessage());
        }
        return false;
    }

    /**
     * Validates and loads the header and index, then stamps the app version into the file. Returns
     * false, with db_error "ALL!" and severity 1, when header slot 60 is non-zero, a customer
     * bound exceeds 15000 in magnitude, or the index and stock bounds do not fit the file.
     */
    public Boolean ReadIndexData() {
        int loop;
        try {
            app().fstream[fileno].seek(0);
            // After these 100 reads the file pointer sits at byte 400, where the index begins, so
            // the index loop below continues from there without a seek.
            for (loop = 0; loop < 100; loop++)
                root[loop] = ByteSwapper.swap(app().fstream[fileno].readInt());

            if ((root[60]!=0) || (Math.abs(Cust_Max()) > 15000) || (Math.abs(Cust_Min()) > 15000)) {
                app().db_error_severity = 1;
                app().db_error = "ALL!";
                return false;
            }

            long fileLength = app().fstream[fileno].length();
            // The index needs Data_Top()+1 entries after the 100 header ints, so Data_Top 700
            // needs (100+700+1)*4 = 3204 bytes of file.
            if ((Data_Top() < -2) || (((long) Index_Base() + Data_Top() + 1) * 4 > fileLength)
                    || (Stock_Max() < -2) || (Stock_Max() > Data_Top() + 1)) {
                app().db_error_severity = 1;
                app().db_error = "ALL!";
                return false;
            }

            //Read Index Data;
            rootindex = new int[Data_Top() + 2];

            for (loop = 0; loop < Data_Top()+1; loop++)
                rootindex[loop] = ByteSwapper.swap(app().fstream[fileno].readInt());
            // With Data_Top 700, the record area starts at (700+100+2)*4 = 3208, one int past the
            // end of the index at 3204.
            Start_of_data = (Data_Top() + Index_Base() + 2) * 4;

            int app_version;
            // Only the first six characters of curVersion are parsed, so it must start with six
            // digits.
            app_version = Integer.parseInt(app().curVersion.substring(0,6));

            // Byte 200 is header slot 50.
            app().fstream[fileno].seek(200);
            app().fstream[fileno].writeInt(ByteSwapper.swap(app_version));    //File_version
            return true;

        } catch (IOException e) {
            front.BIG_ERROR("Error reading Index");
            return false;
        }
    }
    /**
     * Length in bytes of record custno's slot; 0 for record 0 and for numbers past the index.
     */
    public int Get_Size(int custno) {
        if ((custno == 0) || (custno >= (Data_Top() + 2))) return 0;

        return (rootindex[custno] - rootindex[custno - 1]);
    }


    /**
     * Positions the stream at record custno and hands it to parse_input. Returns false for a
     * number outside 1..Data_Top()+1, for an empty slot, or for an exception while seeking. A
     * fault that parse_input records and catches itself still returns true.
     */
    public Boolean Read_Data(int custno) {


        boolean results = true;

        // Stored before validation, so later edits target this number even when it is rejected
        // here.
        savecustno = custno;
        if ((custno <=0 )||  (custno >= (Data_Top() + 2)))
        {
            return false;
        }

        int offset = rootindex[custno - 1];
        int datasize = rootindex[custno] - offset;

        if (datasize > 0) {
            try {
                try {
                    // A failing seek, for example on a closed stream, reopens the working file and
                    // retries once.
                    app().fstream[fileno].seek(Start_of_data+ offset);
                } catch (Exception e) {
                    app().fstream[fileno] = new RandomAccessFile(app().data_folder + app().week_filename, "rw");
                    app().fstream[fileno].seek(Start_of_data + offset);
                }
                parse_input(custno);


            } catch (Exception e) {
                front.BIG_ERROR("Error reading Data");
                results = false;
            }
        }
        else {
            results = false;
        }


        return results	;

    }



    /**
     * Returns a new 4000-byte array whose first datasize bytes are the raw record. An out-of-range
     * number, an empty slot or any exception gives null, and a record longer than 4000 bytes makes
     * read throw, which also gives null.
     */
    public byte[] Read_Data_asString(int custno) {


        savecustno = custno;
        if ((custno <=0 )||  (custno >= (Data_Top() + 2)))
        {
            return null;
        }

        int offset = rootindex[custno - 1];
        int datasize = rootindex[custno] - offset;

        if (datasize > 0) {
            try {
                try {
                    app().fstream[fileno].seek(Start_of_data+ offset);
                } catch (Exception e) {
                    app().fstream[fileno] = new RandomAccessFile(app().data_folder + app().week_filename, "rw");
                    app().fstream[fileno].seek(Start_of_data + offset);
                }

                byte[] buffer = new byte[4000];
                app().fstream[fileno].read(buffer, 0, datasize);


                return buffer;

            } catch (Exception e) {

            }
        }


        return null	;

    }





    /**
     * Diagnostic pass over records 1..Cust_Max()+1. It prints each record whose first byte is not
     * the -1 marker or whose stored size differs from its index slot.
     */
    public void check_DB_format() {

        for (int loop = 1;loop <= Cust_Max()+1;loop++) {
            int offset = rootindex[loop-1];
            int datasize = rootindex[loop] - offset;
            if (datasize > 0) {
                try {
                    app().fstream[fileno].seek(Start_of_data + offset);
                    byte currentbyte = app().fstream[fileno].readByte();



                    if (currentbyte != -1) System.out.println("Bad Start = " + loop);
                    short getsize = ByteSwapper.swap(app().fstream[fileno].readShort());
                    if (datasize != getsize) System.out.println("Cust = "+loop+" Size = "+datasize+" Getsiz = "+getsize);

                } catch (Exception e) {
                    front.BIG_ERROR("Error Checking DB Data " + loop);
                }
            }
        }
        System.out.println("Check Done");
    }


    /**
     * Full load: header and index, every stock record from Stock_Min() to Stock_Max()+2, the round
     * record and, when that produced c_round, the Round_Data2 and email records. Returns true only
     * in that last case; otherwise db_error is set to "File header" with severity 1.
     */
    public boolean ReadRoundData() {

        boolean result = false;
        if (ReadIndexData()) {

            data_edit = false;
            stock = new t_stock[Stock_Max() + 2];

            //read all type stock
            for (int loop = Stock_Min() ;loop <= Stock_Max()+2;loop++) {
                Read_Data(loop);
            }
            Read_Data(RoundData());


            // c_round is static and is not cleared before this test.
            if (c_round != null ) {

                // Must exist before the Round_Data2 record is parsed, since tag 103 writes
                // straight into its fields.
                c_round2 = new t_round2();
                Read_Data(Round_Data2());
                Read_Data(email_cust());

                return true;
            }
        }
        app().db_error_severity = 1;
        app().db_error = "File header";



        return result;
    }
    /**
     * Makes requiredspace bytes available in record savecustno and returns the position of the
     * record's used end, where callers write. If the slack between the stored size and the slot
     * end covers the request, only the stored size grows. Otherwise every index entry from
     * savecustno on grows by the shortfall, the bytes from the slot end (or from sfromaddress) to
     * end of file move up by it, and the stored size rises by requiredspace. Returns 0 when
     * savecustno is 0 or on error.
     */
    public synchronized int make_gap(int sfromaddress,int requiredspace) {

        if (savecustno == 0) {
            Log.d("M Gap     offset = ",Integer.toString(sfromaddress));
            return 0;
        }
        int result = 0;
        int offset = sfromaddress;
        int address = Start_of_data + rootindex[savecustno-1];
        int fromaddress = Start_of_data + rootindex[savecustno];
        int getsize = 0;

        int maxsize = fromaddress - address;

        int gapattop = 0;
        Log.d("M Gap   MakeGap  = ",Integer.toString(requiredspace));
        Log.d("M Gap   address  = ",Integer.toString(address));
        Log.d("M Gap   fromadd  = ",Integer.toString(fromaddress));
        Log.d("M Gap   MaxSize  = ",Integer.toString(maxsize));

        try
        {
            // A non-zero sfromaddress replaces the slot end as the start of the block that moves
            // up; maxsize was already taken from the real slot.
            if (sfromaddress > 0) fromaddress = sfromaddress;

            app().fstream[fileno].seek(address+1);
            getsize = ByteSwapper.swap(app().fstream[fileno].readShort());
            // An empty slot has no header of its own, so its stored size is taken as 0.
            if (maxsize == 0) getsize = 0;

            //if have no more space create some
            offset = address + getsize;
            gapattop  = maxsize - getsize;
            // A gap inside the record moves the rest of it up, so the room at its end isn't used.
            if (sfromaddress > address) gapattop = 0;


            Log.d("M Gap   gapattop = ",Integer.toString(gapattop));
            Log.d("M Gap   getsize  = ",Integer.toString(getsize));


            // Worked case: a 40-byte slot with 30 bytes used and 8 needed gives gapattop 10, which
            // fits, so the size becomes 38 and the return is address+30.
            if ((requiredspace > 0) && (gapattop >= requiredspace)) {

                app().fstream[fileno].seek(address+1);
                app().fstream[fileno].writeShort(ByteSwapper.swap((short)(getsize+requiredspace)));
                Log.d("M Gap newgetsize = ",Integer.toString((short)(getsize+requiredspace)));
                Log.d("M Gap     offset = ",Integer.toString(offset));

                Log.d("M Gap  MaxSize-Exit = ",Integer.toString(rootindex[savecustno]-rootindex[savecustno-1]));
                Log.d("M Gap  EndAdd -Exit = ",Integer.toString(Start_of_data + rootindex[savecustno]));
                return offset;
            }

            if (gapattop < 0) gapattop = 0;

            // The same slot with 15 needed gives extraspace 5: later offsets grow by 5, the tail
            // moves up 5 bytes and the size becomes 45.
            int extraspace = requiredspace - gapattop;


            for (int loop = savecustno; loop < rootindex.length; loop++) {

                rootindex[loop] += extraspace;
                // Index entry n sits at byte (100 + n) * 4, so these writes keep the file's index
                // in step with rootindex.
                app().fstream[fileno].seek((Index_Base() + loop) * 4);
                app().fstream[fileno].writeInt(ByteSwapper.swap(rootindex[loop]));
            }

            //Move Up

            int fp = (int)app().fstream[fileno].length();
            // Reads the whole tail into memory and writes it back extraspace bytes higher, which
            // lengthens the file.
            if (fp > fromaddress) {
                byte[] buffer = new byte[fp-fromaddress];

                app().fstream[fileno].seek(fromaddress);
                app().fstream[fileno].readFully(buffer, 0, buffer.length);
                app().fstream[fileno].seek(fromaddress + extraspace);
                app().fstream[fileno].write(buffer, 0, buffer.length);
            }




            if (address <= fromaddress) {

                app().fstream[fileno].seek(address+1);
                app().fstream[fileno].writeShort(ByteSwapper.swap((short)(getsize+requiredspace)));
                Log.d("M Gap newgetsize = ",Integer.toString((short)(getsize+requiredspace)));
            }

            result = offset;

        } catch (Exception e) {
            front.BIG_ERROR("Error in Make Gap");
        }
        Log.d("M Gap     offset = ",Integer.toString(offset));

        if (savecustno != 0) {
            Log.d("M Gap  MaxSize-Exit = ",Integer.toString(rootindex[savecustno]-rootindex[savecustno-1]));
            Log.d("M Gap  EndAdd -Exit = ",Integer.toString(Start_of_data + rootindex[savecustno]));
        }
        return result;


    }

// READ IN CUSTOMER DATA

public void parse_input(int custno) {

    // Decodes the record at the current stream position. The record is a marker byte that must be
    // -1, a 2-byte size, then tag bytes each followed by its own data, decoded into customer,
    // stock, list, c_round, c_round2 and app() lists. A wrong marker only records the customer
    // number relative to Cust_Min() in db_error, keeping the first one. Field positions are saved
    // in customer's offset fields so values can later be rewritten in place; an exception is
    // reported with the relative number plus one.
    int pointer;
    int size;
    byte indata;



    try {

        // Records numbered below Cust_Min(), such as stock and round records, do not replace
        // customer.
        if (Cust_Min() <= custno) {
            customer = new t_customer(this,fileno);
        }

        pointer = (int)app().fstream[fileno].getFilePointer();
        indata = app().fstream[fileno].readByte();
        if (indata != -1) {
            app().db_error_severity = 1;
            if (app().db_error.isEmpty())
                app().db_error = Integer.toString(custno - Cust_Min());
            return;
        } else {
            //get size
            size = ByteSwapper.swap(app().fstream[fileno].readShort());
            if (custno == 662) {
                custno++;
                custno--;
            }
            try {
                // Probing the pointer tests the stream; if that throws, the working file is
                // reopened and positioned 3 bytes past the marker, just after the size.
                app().fstream[fileno].getFilePointer();
            }
            catch (Exception e) {
                app().setWeekStream(fileno, app().data_folder + app().week_filename);
                app().fstream[fileno].seek(3+pointer);
            }

            // Continues while fewer than size-1 bytes lie between the marker and the next tag.
            // With size 20 and the marker at 5000, tags are read until the pointer reaches 5019.
            while (size > app().fstream[fileno].getFilePointer() - pointer + 1) {

                //read data
                int poz = (int)app().fstream[fileno].getFilePointer();
                indata = app().fstream[fileno].readByte();
                // Tags are unsigned, so values such as 194 or 200 arrive as negative bytes and are
                // converted first.
                int in_data = Byte_to_Int(indata);
                app().fstream[fileno].getFilePointer();

                switch (in_data) {

                    case 1:
                    case 2:
                        if (in_data == 1) {
                            customer.c_name0_offset = app().fstream[fileno].getFilePointer();
                        }
                        else {
                            customer.c_name1_offset = app().fstream[fileno].getFilePointer();
                        }
                        // indata is 1 or 2 here, choosing name[0] or name[1].
                        customer.name[indata - 1] = get_string((byte) 0);
                        break;

                    case 3:

                        customer.c_flags = new tc_flags(this,fileno);
                        customer.c_flags.read();
                        break;

                    case 9:
                        customer.d_flags.read();
                        break;
                    case 10:
                        customer.e_flags.read();
                        break;
                    case 11:
                        customer.f_flags.read();
                        break;
                    case 13:
                        customer.g_flags.read();
                        break;
                    case 14:
                        customer.v_flags.read();
                        break;

                    case 4:
                        // Tags 4 and 5 store their doubles as read, without ByteSwapper.swap,
                        // unlike tags 95, 7 and 130-137.
                        customer.c_money.bfwd = app().fstream[fileno].readDouble();
                        customer.c_money.index_to_paid = app().fstream[fileno].getFilePointer();
                        customer.c_money.paid = app().fstream[fileno].readDouble();
                        break;

                    case 5:
                        customer.c_cheque_index_to_data = app().fstream[fileno].getFilePointer();
                        customer.c_cheque = app().fstream[fileno].readDouble();
                        break;

                    case 12:
                        flags = get_string((byte) 0);
                        break;

                    case 95:         //payments
                        customer.c_paid_offset = app().fstream[fileno].getFilePointer();
                        customer.c_paid = ByteSwapper.swap(app().fstream[fileno].readDouble());

                        break;
                    case 30:
                    case 90:         // Location
                        customer.c_location_offset = app().fstream[fileno].getFilePointer();
                        customer.c_location[0] = app().fstream[fileno].readInt();
                        customer.c_location[1] = app().fstream[fileno].readInt();
                        customer.c_location_change = app().fstream[fileno].readByte();
                        break;

                    case 29:         // Telephone
                        app().fstream[fileno].readByte(); //read size
                        // The first tag 29 read into this customer fills c_tele, and any later one
                        // fills c_tele2.
                        if (!customer.read_c_tele) {
                            customer.c_tele_offset = app().fstream[fileno].getFilePointer();
                            customer.c_tele = get_string((byte) 0);
                            customer.read_c_tele = true;
                        }
                        else {
                            customer.c_tele2_offset = app().fstream[fileno].getFilePointer();
                            customer.c_tele2 = get_string((byte) 0);
                        }
                        break;

                    case 24:               // Telephone2
                        app().fstream[fileno].readByte(); //read size
                        customer.c_tele2_offset = app().fstream[fileno].getFilePointer();
                        customer.c_tele2 = get_string((byte) 0);
                        break;

                    case 25:
                        app().fstream[fileno].readByte();
                        customer.email_address_offset = app().fstream[fileno].getFilePointer();
                        customer.email_address = get_string((byte) 0);
                        break;

                    case 26:         // Full Address
                        app().fstream[fileno].readByte(); //read size
                        customer.c_fulladdress = get_string((byte) 0);
                        break;

                    case 28:         // Address
                        app().fstream[fileno].readByte(); //read size
                        customer.c_details_offset = app().fstream[fileno].getFilePointer();
                        customer.c_details = get_string((byte) 0);
                        break;



                    case 91:         //password
                        app().fstream[fileno].readByte(); //read size
                        customer.c_password = get_string((byte) 0);
                        break;
                    case 27:
                        app().fstream[fileno].readByte(); //read size
                        customer.c_sageref = get_string((byte) 0);
                        break;
                    case 7:          //Discount
                        customer.discount = ByteSwapper.swap(app().fstream[fileno].readDouble());
                        customer.earlypayment = ByteSwapper.swap(app().fstream[fileno].readDouble());
                        break;


                    case 200:          //Read customer number from list
                        customer.read_custno = ByteSwapper.swap(app().fstream[fileno].readShort());
                        break;


                    case 96:
                        customer.c_ucn = ByteSwapper.swap(app().fstream[fileno].readShort());
                        break;

                    case 21:          //Last Weeks Position
                        customer.c_lastweeksposition = ByteSwapper.swap(app().fstream[fileno].readShort());
                        break;


                    case 97:          //Last Paydate Position
                        customer.c_paydate_offset = app().fstream[fileno].getFilePointer();
                        customer.c_paydate = ByteSwapper.swap(app().fstream[fileno].readShort());
                        break;

                    case 194:          //invoice date/number
                        if (customer.c_invoice == null) customer.c_invoice = new t_invoice(this,fileno);
                        customer.c_invoice.read();
                        break;

                    case 199:          //invoice number
                        // Relies on an earlier tag 194 in the record having created c_invoice.
                        customer.c_invoice.no = (short)ByteSwapper.swap(app().fstream[fileno].readUnsignedShort());
                        break;

                    case 196:
                        customer.c_lastinvoice = app().fstream[fileno].readDouble();
                        break;
                    case 191:
                        customer.c_weekly_order_Number = get_string((byte) 0);
                        break;


                    case 201:          //read and skipped
                        ByteSwapper.swap(app().fstream[fileno].readShort());
                        break;


                    case 197:          //debt
                        if (customer.c_debt == null) customer.c_debt = new t_debt(this,fileno);
                        customer.c_debt.read();
                        break;

                    case 119: {         //Specialprice Latest
                        // Each special price takes 10 bytes, a 2-byte item and an 8-byte price, so
                        // a count of 30 gives 3 entries. Prices are applied here to week items
                        // already read; tags 35-39 apply them to items read later.
                        int specialbytes = 10;
                        int no_specialprice =  ByteSwapper.swap(app().fstream[fileno].readShort());
                        no_specialprice = no_specialprice / specialbytes;
                        for (int specialloop = 0; specialloop < no_specialprice; specialloop++) {
                            if (customer.c_special[specialloop] == null) customer.c_special[specialloop] = new t_special(this);
                            customer.c_special[specialloop].item = app().fstream[fileno].readShort();
                            customer.c_special[specialloop].value = app().fstream[fileno].readDouble();
                            for (int subloop = 0; subloop < 5; subloop++) {
                                if (customer.week[subloop] != null) {
                                    for (int l = 0; l < customer.week[subloop].getN_items(); l++) {
                                        if (customer.c_special[specialloop].item == customer.week[subloop].items[l].itemno) {
                                            customer.week[subloop].items[l].specialprice = customer.c_special[specialloop].value;
                                            customer.week[subloop].items[l].gotSpecialPrice = true;
                                        }
                                    }
                                }
                            }
                        }
                        customer.no_special = no_specialprice;
                        break;
                    }
                    case 107:          //Read Text
                        customer.dd_text = get_string((byte) 0);
                        break;

                    case 108: {          //Hide_categories
                        // The hidden categories are read only to step past them, and their values
                        // are not kept.
                        Short categories_hidden = app().fstream[fileno].readShort();
                        Short category[] = new Short[categories_hidden];
                        for (int loop = 0;loop<categories_hidden;loop++) {
                            category[loop] = app().fstream[fileno].readShort();
                        }
                        break;
                    }

                    case 123:
                        int nolines  = app().fstream[fileno].readShort();
                        for (int loop =0;loop<nolines;loop++){
                            TypeSubtype item = new TypeSubtype();
                            item.tabs = app().fstream[fileno].readByte();
                            byte openbyte = app().fstream[fileno].readByte();
                            if (openbyte == 1) {
                                item.open = true;
                            }
                            else {item.open = false;}
                            item.item = app().fstream[fileno].readShort();
                            item.link = app().fstream[fileno].readShort();
                            item.line = get_string((byte) 0);
                            // Lines are appended to the shared app().m_typesubtype list rather
                            // than replacing earlier ones.
                            app().m_typesubtype.add(item);
                        }
                        break;

                    case 102:          //Read lists
                        app().fstream[fileno].readByte(); //read size
                        list = new t_list();
                        // The entry count comes from the record size: size 46 gives (46-6)/4 = 10
                        // pairs of shorts.
                        list.no_entries = (size - 6) / 4;


                        for (int loop = 0; loop < list.no_entries; loop++) {
                            list.data[loop][0] = ByteSwapper.swap(app().fstream[fileno].readShort());
                            list.data[loop][1] = ByteSwapper.swap(app().fstream[fileno].readShort());
                        }
                        break;
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        // Tags 35-39 map to weeks 0-4. Item 1000 adds an unpaid entry and other
                        // positive numbers add a week item; zero or negative items are read into a
                        // throwaway t_unpaid to consume their bytes.
                        int weekno = in_data - 35;
                        short item_no  = app().fstream[fileno].readShort();
                        if (item_no == 1000 ) {
                            customer.no_unpaid++;
                            customer.c_unpaid[customer.no_unpaid - 1] = new t_unpaid(this);
                            customer.c_unpaid[customer.no_unpaid - 1] .read(item_no);
                        }
                        else if (item_no > 0) {

                            if (customer.week[weekno] == null) {

                                customer.week[weekno] = new t_week_data(this);
                            }
                            int slot = customer.incN_items(weekno) -1;
                            if (customer.week[weekno].items[slot] == null) customer.week[weekno].items[slot] = new t_items(this);
                            customer.week[weekno].items[slot].read(item_no);

                            // An item read after tag 119 picks up its special price here.
                            if (customer.week[weekno].items[slot].valid_item) {
                                for (int specialloop = 0; specialloop < customer.no_special; specialloop++) {

                                    if (customer.c_special[specialloop].item == customer.week[weekno].items[slot].itemno) {
                                        customer.week[weekno].items[slot].gotSpecialPrice = true;
                                        customer.week[weekno].items[slot].specialprice = customer.c_special[specialloop].value;
                                    }
                                }
                            }
                        }

                        else {

                            new t_unpaid(this).read(item_no);
                            break;
                        }
                        break;


                    case 130:          //Daypayment
                    case 131:          //Daypayment
                    case 132:          //Daypayment
                    case 133:          //Daypayment
                    case 134:          //Daypayment
                    case 135:          //Daypayment
                    case 136:
                    case 137:

                        // Tags 130 and 131 both map to slot 0, and tags 132-137 map to slots 1-6.
                        int daypayment = in_data - 131;
                        if (daypayment == -1) daypayment += 1;

                        // The kind byte picks the daypay, daychk, daybnk or daycrd arrays for
                        // kinds 0 to 3; other kinds store nothing.
                        int kind = app().fstream[fileno].readByte();
                        if (kind ==0) {
                            customer.c_daypay_offset[daypayment] = app().fstream[fileno].getFilePointer();
                            customer.c_daypay[daypayment] = ByteSwapper.swap(app().fstream[fileno].readDouble());
                        }
                        else if (kind == 1) {
                            customer.c_daychk_offset[daypayment] = app().fstream[fileno].getFilePointer();
                            customer.c_daychk[daypayment] = ByteSwapper.swap(app().fstream[fileno].readDouble());

                        }
                        else if (kind == 2) {
                            customer.c_daybnk_offset[daypayment] = app().fstream[fileno].getFilePointer();
                            customer.c_daybnk[daypayment] = ByteSwapper.swap(app().fstream[fileno].readDouble());

                        }
                        else if (kind == 3) {
                            customer.c_daycrd_offset[daypayment] = app().fstream[fileno].getFilePointer();
                            customer.c_daycrd[daypayment] = ByteSwapper.swap(app().fstream[fileno].readDouble());

                        }
                        break;

                    case 51:
                    case 52:
                    case 53:

                        // Tags 51-53 fill cancel slots 1-3. inUTFN is set when a slot is set, has
                        // utfn above 0, and its first date is on or before app().ywd_date.
                        int cancel_slot = in_data - 50;
                        if (customer.c_cancel_Data[cancel_slot] == null) customer.c_cancel_Data[cancel_slot] = new t_cancel_Data(this,fileno);
                        customer.c_cancel_Data[cancel_slot].read();

                        if (customer.c_cancel_Data[cancel_slot].cancel_set) {
                            if (customer.c_cancel_Data[cancel_slot].utfn > 0) {
                                if (Calendar_utils.abs_day_number_fromDate(customer.c_cancel_Data[cancel_slot].date[0])
                                        <=
                                        Calendar_utils.abs_day_number_fromDate(app().ywd_date)) {
                                    customer.inUTFN = true;
                                }
                            }
                        }
                        break;
                    case 140:          //Read Reward Data
                        customer.c_tokens.read();
                        break;


                    case 61:
                    case 62:
                    case 63:
                        int customer_onreturn = in_data - 61;
                        customer.oor_offsettodata[customer_onreturn] = (int)app().fstream[fileno].getFilePointer();
                        // The count byte is a byte length, with each entry taking 3 bytes (a
                        // 2-byte item and a 1-byte quantity), so 9 gives 3 entries.
                        customer.n_order_on_return[customer_onreturn] = app().fstream[fileno].readByte() / 3;
                        for (int entry = 0; entry < customer.n_order_on_return[customer_onreturn]; entry++) {
                            if (customer.c_order_on_return[customer_onreturn][entry] == null) customer.c_order_on_return[customer_onreturn][entry] = new t_orderonreturn();
                            customer.c_order_on_return[customer_onreturn][entry].item = ByteSwapper.swap(app().fstream[fileno].readShort());
                            customer.c_order_on_return[customer_onreturn][entry].qty = app().fstream[fileno].readByte();

                        }
                        break;

                    case 100:  //Read stock level
                        // Stock records use slot custno-1, the same slot that uses_tokens checks.
                        if (stock[custno - 1] == null) stock[custno - 1] = new t_stock(this);
                        stock[custno - 1].read();
                        break;

                    case 101:          //Read ROUND Data
                        // Only a round record of exactly 866 bytes is decoded. Afterwards the
                        // pointer jumps to 900 bytes past the tag, beyond the end of such a
                        // record, which ends the loop.
                        if (size != 866) break;
                        app().fstream[fileno].readByte();
                        Weekfile.c_round = new t_round(this,fileno);
                        Weekfile.c_round.readdata();
                        app().fstream[fileno].seek(poz+900);
                        break;


                    case 103:   //Extended Company

                        app().fstream[fileno].readByte();
                        // Up to six '|'-separated fields fill c_round2 in order; fields missing at
                        // the end leave the matching c_round2 values unchanged.
                        String[] lines_of_text = get_string((byte) 0).split("\\|");
                        if (lines_of_text.length >= 1) c_round2.telephone2 = lines_of_text[0];
                        if (lines_of_text.length >= 2) c_round2.DDaccountname = lines_of_text[1];
                        if (lines_of_text.length >= 3) c_round2.accountname = lines_of_text[2];
                        if (lines_of_text.length >= 4) c_round2.sortcode = lines_of_text[3];
                        if (lines_of_text.length >= 5) c_round2.accountno = lines_of_text[4];
                        if (lines_of_text.length >= 6) c_round2.bank = lines_of_text[5];

                        // As with tag 101, the jump of 900 bytes from the tag ends the loop for
                        // any record of 904 bytes or fewer.
                        app().fstream[fileno].seek(poz+900);
                        break;


                    case 106:          //Contact E-mail

                        app().fstream[fileno].readByte();

                        // Stored on app().Weekf[0], whichever instance is parsing.
                        app().Weekf[0].c_email_address = get_string((byte) 0);
                        app().fstream[fileno].seek(poz+900);
                        break;

                    default:
                        // An unknown tag ends the record: the stored size is cut to end just after
                        // the tag in both the working file and the external-storage copy, and
                        // db_error gets severity 2. With the marker at 5000 and the unknown tag at
                        // 5020, size becomes 20, written low byte first as 0x14 then 0x00, and the
                        // loop condition then stops.
                        int nextpointer = (int)app().fstream[fileno].getFilePointer();

                        app().db_error_severity = 2;
                        app().db_error = Integer.toString(custno - Cust_Min());

                        //fix length

                        size = (short) (nextpointer - pointer - 1);
                        ByteBuffer bb = ByteBuffer.allocate(2);
                        bb.putShort((short) size);
                        app().fstream[fileno].seek(pointer+1);
                        app().fstream[fileno].writeByte(bb.array()[1]);
                        app().fstream[fileno].writeByte(bb.array()[0]);

                        app().fstream[fileno].seek(nextpointer);

                        RandomAccessFile dos = null;
                        String outfilename = app().mysdcard + "Milk/" + app().week_filename;
                        dos = new RandomAccessFile(outfilename, "rw");
                        dos.seek(pointer+1);
                        dos.writeByte(bb.array()[1]);
                        dos.writeByte(bb.array()[0]);
                        dos.close();

                        break;

                }

            }
        }
    }
    catch(Exception e)
    {
        front.BIG_ERROR("Parseing error @ custno = "+ Integer.toString(custno-Cust_Min()+1));
    }
}

    /**
     * Reads a counted string. With count 0, the next byte gives the field length, and within the
     * field the first byte is the text length: field length 6 holding 3,'A','B','C',0,0 returns
     * "ABC". An inner length of 0 or one past the field returns all the field's bytes as text, and
     * a field of 0 or 1 bytes returns a single space. A length byte of 128 or more is negative, so
     * the allocation throws and "error" is returned.
     */
    public  String get_string(byte count) {
        try {


            if (count == 0) {
                count = app().fstream[fileno].readByte();
            }
                byte[] a = new byte[count];
                for (byte j = 0; j <= count-1; j++) {
                    a[j] = app().fstream[fileno].readByte();
                }


                if (count > 1) {
                    if ((a[0] > (count - 1)) || (a[0] <= 0)) {
                        return new String(a);
                    }
                    return new String(a, 1, a[0]);
                }
                else return " ";


        }
        catch (Exception e) {
            front.BIG_ERROR("GetString error");
        }
        return "error";
    }


    /**
     * Writes one length byte holding the character count, then the string's bytes, at the current
     * position.
     */
    public void put_string(String input) {
        byte[] a = input.getBytes();
        try {
            app().fstream[fileno].writeByte(input.length());
            for (int j = 0; j <= input.length()-1; j++) {
                app().fstream[fileno].writeByte(a[j]);
            }
        }
        catch (Exception e) {
            front.BIG_ERROR("PutString error");
        }
    }


    /**
     * Overwrites a field in place. The pointer must be at the field's outer length byte, which is
     * skipped and kept, so the new inner length and text must fit inside that field for get_string
     * to read them back.
     */
    public void put_sameorshorter_string(String input) {
        byte[] a = input.getBytes();
        try {
            app().fstream[fileno].seek(1+app().fstream[fileno].getFilePointer());
            app().fstream[fileno].writeByte(input.length());
            for (int j = 0; j <= input.length()-1; j++) {
                app().fstream[fileno].writeByte(a[j]);
            }
        }
        catch (Exception e) {
            front.BIG_ERROR("PutString error");
        }
    }
    /**
     * Decrements the quantity. A value above constants.maxvalid() is reset to 0 instead, and 0
     * returns false with nothing changed.
     */
    public boolean dec_able(int day, int itemnumber, int whichweek) {


        short i = customer.week[day].items[itemnumber].quant[whichweek];
        if (i == 0) return false;
        if (i > constants.maxvalid()) i = 0;
        else {   --i;
        }
        customer.week[day].items[itemnumber].putQuant(i,whichweek);
        return true;

    }


    /**
     * Increments only while below constants.maxvalid(); at or above it, returns false with nothing
     * changed.
     */
    public boolean inc_able(int day, int itemnumber, int whichweek) {

        short i = customer.week[day].items[itemnumber].quant[whichweek];

        if (i < constants.maxvalid()) {
            i++;
            customer.week[day].items[itemnumber].putQuant(i,whichweek);
        }

        else return false;
        return true;
    }

    /**
     * With address 0, adds a new 10-byte day payment to record savecustno: tag paytype, kind byte
     * treasury, then the swapped double, the layout parse_input reads for tags 130-137. The writes
     * start one byte before make_gap's offset. Returns the position of the double, so later calls
     * with that address overwrite only the value; 0 signals an error.
     */
    public synchronized long write_daypay(long address,byte paytype, byte treasury, double value) {

        if (address == 0) {

            address = make_gap(0, 10);
            // make_gap returns 0 for savecustno 0 or on error, and 0 falls below Start_of_data.
            if (address < Start_of_data) {
                front.BIG_ERROR("OFFSET IN WRITE DAYPAY");
                return  0;
            }
            try {
                app().fstream[fileno].seek(address - 1);
                app().fstream[fileno].writeByte(paytype);
                app().fstream[fileno].writeByte(treasury);
                address = app().fstream[fileno].getFilePointer();
                app().fstream[fileno].writeDouble(ByteSwapper.swap(value));
            } catch (Exception e) {
                front.BIG_ERROR("Error in adddaypay_toCust");
                return 0;
            }
            return address;
        }
        try {
            app().fstream[fileno].seek(address);
            app().fstream[fileno].writeDouble(ByteSwapper.swap(value));
         } catch (Exception e) {
            front.BIG_ERROR("Error in daypay_toCust");
            return 0;
        }

        return address;
    }

    /**
     * True when record index has a non-empty slot; index must be at least 1.
     */
    public boolean list_present(int index) {

        return ((rootindex[index] - rootindex[index-1]) > 0);

    }

    /**
     * Token_item must be a record number from 1 to 500 whose stock entry was loaded.
     */
    public boolean uses_tokens() {

        if ((Weekfile.c_round.Token_item > 0) && (Weekfile.c_round.Token_item < 501)) {
            if (app().Weekf[0].stock[Weekfile.c_round.Token_item-1] != null) {
                return true;
            }
        }
        return false;
    }



    /**
     * Writes the double without ByteSwapper.swap, the form parse_input reads for tags 4 and 5.
     * Addresses in the header or index are refused, and IO errors are ignored.
     */
    public void write_double(long address,double value) {

        if (address < Start_of_data) {
            front.BIG_ERROR("OFFSET IN WRITE DOUBLE");
            return;
        }
        try {
            app().fstream[fileno].seek(address);
            app().fstream[fileno].writeDouble(value);
        } catch (IOException e) {
        }
    }

    /**
     * Reopens the stream from app().Weekf[0].inputfilename when its channel is closed, for example
     * after Closefile.
     */
    public void write_byte(long address,byte databyte) {
        try {


                if (!app().fstream[fileno].getChannel().isOpen()) {

                    app().fstream[fileno] = new RandomAccessFile(app().Weekf[0].inputfilename, "rw");
                }
                app().fstream[fileno].seek(address);
                app().fstream[fileno].writeByte(databyte);
            }
            catch (Exception e)
            {
                front.BIG_ERROR("Writebyte");
            }
        }


    /**
     * Tests bit 0-7 of the byte taken as unsigned: value -128 (0x80) with bit 7 gives true.
     */
    public Boolean checkbit(byte value,int bit) {

        int i = value & 255;
        i = i & (1 << bit);
        if (i > 0) return true;
        else return false;
    }

    /**
     * Maps -1 to 255 and -62 to 194, so tag bytes compare as 0-255.
     */
    public  int Byte_to_Int(byte a) {

        if (a<0) return a+256;else return a;
    }


    /**
     * Index entries start at byte Index_Base() * 4 = 400, right after the 100 header ints.
     */
    public  int Index_Base() {
        return 100;
    }

    public  int Lines() {
        return 3105;
    }

    public int maxrounds() {
        return 30;

    }



}
