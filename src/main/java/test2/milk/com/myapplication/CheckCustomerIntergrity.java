/*
 * Re-reads the current customer's record straight from the open data file and checks that the file
 * offsets of key fields match those held by the customer already loaded in Weekf[0]. The record's
 * start and end come from rootindex and app().custno. Each field is a tag byte followed by its
 * data, and the switch on the tag reads that data. The shared file pointer of fstream[0] is the
 * only cursor, so every case must leave it just past its own field. Each name read and each "BAD
 * ... POINTER" mismatch is added to a text that is shown on a scrolling page; any exception
 * instead raises a parse error naming the customer.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class CheckCustomerIntergrity extends AppCompatActivity {
    Context context;

    /**
     * All file, record and customer state is reached through the GlobalData singleton, so this
     * activity checks whatever customer app().custno points at when it starts.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    TextView text;
    @Override
    protected void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);
        // The scrolpage layout provides textView1, which receives the finished report.
        setContentView(R.layout.scrolpage);

        text = findViewById(R.id.textView1);

        long seek_adr;

        int start_offset;
        int end_offset;
        int cust_record_end;

        // Holds the previous tag only so that the default case can print which field came before
        // an unknown tag.
        int last_datatype = 0;

        app().Weekf[0].getaddress(app().Weekf[0].savecustno - 1);
        app().Weekf[0].getaddress(app().Weekf[0].savecustno);

        // A scratch customer filled from the file. The loaded Weekf[0].customer is what its
        // recorded offsets are compared against, and that loaded customer is never written here.
        t_customer cust = new t_customer(app().Weekf[0], 0);


        // Collects the report; it reaches the screen only if the whole record parses without an
        // exception.
        String txt = "";
        try {

            // rootindex holds record offsets relative to Start_of_data, and record n runs from
            // rootindex[n-1] to rootindex[n], so custno must be at least 1.
            start_offset = app().Weekf[0].rootindex[app().custno-1];
            end_offset = app().Weekf[0].rootindex[app().custno];
            // Example: Start_of_data 1000, rootindex[custno-1] 40 and rootindex[custno] 90 give
            // seek_adr 1041 and cust_record_end 1090. The loop then reads tags while the pointer
            // is below 1089.
            seek_adr = app().Weekf[0].Start_of_data+start_offset+1;
            cust_record_end = app().Weekf[0].Start_of_data+end_offset;

            app().fstream[0].seek(seek_adr);
            // The record's leading short is read and thrown away, so the first tag is at seek_adr
            // + 2.
            ByteSwapper.swap(app().fstream[0].readShort());
            int datatype;
            int index;
            // Each case must consume exactly its field's bytes; one byte too many or too few makes
            // every following tag misread. A field that runs past cust_record_end is only noticed
            // at the next check. The record's last byte is its spare byte, not a tag.
            while ( app().fstream[0].getFilePointer() < cust_record_end - 1 )
            {
                datatype= app().fstream[0].readByte();
                // The tag is read as a signed byte, and the case labels from 130 to 201 rely on
                // this conversion producing values above 127.
                datatype = app().Weekf[0].Byte_to_Int((byte) datatype);

                // Used only in the default case's diagnostics. Example: with seek_adr 1041 and the
                // pointer at 1044 after the tag, relative is 4.
                long relative = app().fstream[0].getFilePointer()-seek_adr+1;

                /* Read the tagged field and compare its file offset with the loaded customer. */
                switch (datatype) {
                    case 1:
                    case 2:
                        if (datatype == 1)
                        {
                            // The offset is taken before get_string runs, so it points at the
                            // string data itself; this is the value compared with the loaded
                            // customer.
                            cust.c_name0_offset=app().fstream[0].getFilePointer();
                        }
                        else
                        {
                            cust.c_name1_offset=app().fstream[0].getFilePointer();
                        }

                        // Tag 1 fills name[0] and tag 2 fills name[1].
                        cust.name[datatype-1]=app().Weekf[0].get_string((byte) 0);
                        txt+=Integer.toString(datatype)+"  "+cust.name[datatype-1]+"\n";
                        if (datatype == 1)
                        {
                            if (cust.c_name0_offset!=app().Weekf[0].customer.c_name0_offset)
                                txt+="BAD POINTER\n";
                        }
                        else
                        {
                            if (cust.c_name1_offset!=app().Weekf[0].customer.c_name1_offset)
                                txt+="BAD POINTER\n";
                        }
                        break;

                    case 3:
                        // A fresh tc_flags is made for every tag 3, so only the last one in the
                        // record is kept.
                        cust.c_flags=new tc_flags( app().Weekf[0], 0);
                        cust.c_flags.read();
                        break;

                    case 4:
                        cust.c_money.bfwd=app().fstream[0].readDouble();
                        // The offset of paid is recorded but never compared.
                        cust.c_money.index_to_paid=app().fstream[0].getFilePointer();
                        cust.c_money.paid=app().fstream[0].readDouble();
                        break;

                    case 5:
                        cust.c_cheque_index_to_data=app().fstream[0].getFilePointer();
                        cust.c_cheque=app().fstream[0].readDouble();
                        if (cust.c_cheque_index_to_data!=app().Weekf[0].customer.c_cheque_index_to_data)
                            txt+="BAD CHEQUE POINTER\n";
                        break;

                    case 7:
                        // Two 8-byte doubles, so this field is 16 bytes.
                        cust.discount = ByteSwapper.swap(app().fstream[0].readDouble());
                        cust.earlypayment = ByteSwapper.swap(app().fstream[0].readDouble());
                        break;

                    case 9:
                        cust.d_flags.read();
                        break;

                    case 10:
                        cust.e_flags.read();
                        break;

                    case 11:
                        cust.f_flags.read();
                        break;

                    case 13:
                        cust.g_flags.read();
                        break;

                    case 21:
                        cust.c_lastweeksposition= (ByteSwapper.swap(app().fstream[0].readShort()));
                        break;

                    case 24:
                        // Tags 24 to 29, 91 and 191 hold strings. All of them except 191 first
                        // skip one byte, so the offsets recorded below point past that byte.
                        app().fstream[0].readByte();

                        cust.c_tele2_offset=app().fstream[0].getFilePointer();
                        cust.c_tele2=app().Weekf[0].get_string((byte) 0);

                        if (cust.c_tele2_offset!=app().Weekf[0].customer.c_tele2_offset)
                            txt+="BAD TELE2 POINTER\n";
                        break;

                    case 25:
                        app().fstream[0].readByte();

                        cust.email_address_offset=app().fstream[0].getFilePointer();
                        cust.email_address=app().Weekf[0].get_string((byte) 0);

                        if (cust.email_address_offset!=app().Weekf[0].customer.email_address_offset)
                            txt+="BAD EMAIL POINTER\n";
                        break;

                    case 26:
                        app().fstream[0].readByte();
                        cust.c_fulladdress=app().Weekf[0].get_string((byte) 0);
                        break;

                    case 27:
                        app().fstream[0].readByte();
                        cust.c_sageref=app().Weekf[0].get_string((byte) 0);
                        break;

                    case 28:
                        app().fstream[0].readByte();

                        cust.c_details_offset=app().fstream[0].getFilePointer();
                        cust.c_details=app().Weekf[0].get_string((byte) 0);

                        if (cust.c_details_offset!=app().Weekf[0].customer.c_details_offset)
                            txt+="BAD DETAILS POINTER\n";
                        break;

                    case 29:
                        app().fstream[0].readByte();

                        // The first tag 29 goes to c_tele, provided read_c_tele is still false on
                        // the fresh customer; any later 29 goes to c_tele2 and is checked against
                        // the tele2 offset.
                        if (!cust.read_c_tele)
                        {
                            cust.c_tele_offset=app().fstream[0].getFilePointer();
                            cust.c_tele=app().Weekf[0].get_string((byte) 0);
                            cust.read_c_tele =true;
                            if (cust.c_tele_offset!=app().Weekf[0].customer.c_tele_offset)
                                txt+="BAD TELE POINTER\n";
                        }
                        else
                        {
                            cust.c_tele2_offset=app().fstream[0].getFilePointer();
                            cust.c_tele2=app().Weekf[0].get_string((byte) 0);

                            if (cust.c_tele2_offset!=app().Weekf[0].customer.c_tele2_offset)
                                txt+="BAD TELE2 POINTER\n";
                        }

                        break;

                    case 30:
                    case 90:
                        // The field is 9 bytes: two ints and one byte. The offset is taken at the
                        // first int.
                        cust.c_location_offset = app().fstream[0].getFilePointer();
                        cust.c_location[0]=app().fstream[0].readInt();
                        cust.c_location[1]=app().fstream[0].readInt();
                        cust.c_location_change=app().fstream[0].readByte();

                        if (cust.c_location_offset!=app().Weekf[0].customer.c_location_offset)
                            txt+="BAD LOCATION POINTER\n";
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    {
                        // Tags 35 to 39 map to weeks 0 to 4; for example, tag 37 gives index 2.
                        index = datatype - 35;

                        // n selects how the rest of the field is read. A negative n is an unpaid
                        // entry that is read only to move past it, and its result is dropped. A
                        // break inside this block leaves the whole switch.
                        short n = app().fstream[0].readShort();

                        /* Negative values are unpaid records that are read and dropped */
                        if (n < 0)
                        {
                            new t_unpaid(app().Weekf[0]).read(n);
                            break;
                        }

                        if (n == 1000)
                        {
                            // n == 1000 adds the entry at slot no_unpaid after the count is
                            // increased.
                            cust.no_unpaid++;
                            cust.c_unpaid[cust.no_unpaid - 1] = new t_unpaid(app().Weekf[0]);
                            cust.c_unpaid[cust.no_unpaid - 1].read(n);
                            break;
                        }

                        if (cust.week[index] == null)
                        {
                            cust.week[index] = new t_week_data(app().Weekf[0]);
                        }

                        // incN_items returns the new item count, so subtracting 1 gives the slot
                        // for this item; the first item of a week goes to slot 0.
                        int item = cust.incN_items(index) - 1;
                        if (cust.week[index].items[item] == null)
                            cust.week[index].items[item] = new t_items(app().Weekf[0]);
                        cust.week[index].items[item].read(n);
                        // This applies special prices read earlier by tag 119. Specials that
                        // appear after the item are applied by tag 119's own loop instead, so the
                        // order of the two tags does not matter.
                        if (cust.week[index].items[item].valid_item)
                            for (int i = 0; i < cust.no_special; i++)
                            {
                                if (cust.c_special[i].item == cust.week[index].items[item].itemno)
                                {
                                    cust.week[index].items[item].gotSpecialPrice = true;
                                    cust.week[index].items[item].specialprice = cust.c_special[i].value;
                                }
                            }
                        break;
                    }

                    case 51:
                    case 52:
                    case 53:
                        // Unlike tags 61 to 63, these map to indexes 1 to 3 rather than 0 to 2.
                        index = datatype - 50;

                        if (cust.c_cancel_Data[index]==null)
                            cust.c_cancel_Data[index]=new t_cancel_Data( app().Weekf[0], 0);

                        cust.c_cancel_Data[index].read();

                        // inUTFN is set once any cancel block is set, has utfn above 0, and has a
                        // first date on or before ywd_date. Nothing here clears it again.
                        if (cust.c_cancel_Data[index].cancel_set &&
                                cust.c_cancel_Data[index].utfn>0 &&
                                Calendar_utils.abs_day_number_fromDate(cust.c_cancel_Data[index].date[0])
                                        <= Calendar_utils.abs_day_number_fromDate(app().ywd_date))
                            cust.inUTFN =true;

                        break;

                    case 61:
                    case 62:
                    case 63:
                        index=datatype-61;
                        // The offset is taken at the length byte, before it is read.
                        cust.oor_offsettodata[index]=(int) app().fstream[0].getFilePointer();
                        int length=app().fstream[0].readByte();
                        // Each entry is 3 bytes, a short item and a byte qty; for example, a
                        // length of 9 gives 3 entries.
                        cust.n_order_on_return[index]= length/3;
                        for (int i = 0; i < cust.n_order_on_return[index]; i++)
                        {
                            if (cust.c_order_on_return[index][i] == null)
                                cust.c_order_on_return[index][i] = new t_orderonreturn();

                            cust.c_order_on_return[index][i].item = ByteSwapper.swap(app().fstream[0].readShort());
                            cust.c_order_on_return[index][i].qty = app().fstream[0].readByte();
                        }
                        if (cust.oor_offsettodata[index]!=app().Weekf[0].customer.oor_offsettodata[index])
                            txt+="BAD OOR POINTER\n";
                        break;

                    case 91:
                        app().fstream[0].readByte();
                        cust.c_password=app().Weekf[0].get_string((byte) 0);
                        break;

                    case 95:
                        cust.c_paid_offset=app().fstream[0].getFilePointer();
                        cust.c_paid = ByteSwapper.swap(app().fstream[0].readDouble());
                        if (cust.c_paid_offset!=app().Weekf[0].customer.c_paid_offset)
                            txt+="BAD PAID POINTER\n";
                        break;

                    case 96:
                        cust.c_ucn = ByteSwapper.swap(app().fstream[0].readShort());
                        break;

                    case 97:
                        cust.c_paydate_offset=app().fstream[0].getFilePointer();
                        cust.c_paydate = ByteSwapper.swap(app().fstream[0].readShort());
                        if (cust.c_paydate_offset!=app().Weekf[0].customer.c_paydate_offset)
                            txt+="BAD PAYDATE POINTER\n";
                        break;

                    case 119:
                    {
                        int count = ByteSwapper.swap(app().fstream[0].readShort());
                        // For example, a byte count of 30 gives 3 specials.
                        count/= 10; // Each special is 10 bytes: a short item and a double value
                        for (int i = 0; i < count; i++)
                        {
                            if (cust.c_special[i] == null)
                                cust.c_special[i] = new t_special(app().Weekf[0]);

                            cust.c_special[i].item = app().fstream[0].readShort();
                            cust.c_special[i].value = app().fstream[0].readDouble();

                            /* See if we need to copy the special price into a week order */
                            for (int j = 0; j < 5; j++)
                            {
                                if (cust.week[j] != null)
                                {
                                    for (int x2 = 0; x2 < cust.week[j].getN_items(); x2++)
                                    {
                                        if (cust.c_special[i].item == cust.week[j].items[x2].itemno)
                                        {
                                            cust.week[j].items[x2].specialprice = cust.c_special[i].value;
                                            cust.week[j].items[x2].gotSpecialPrice = true;
                                        }
                                    }
                                }
                            }

                        }

                        // The count is set only after the loop, so the tag 35 to 39 check for
                        // items within this same pass uses the count from an earlier tag 119, or
                        // the constructor's value.
                        cust.no_special=count;
                        break;
                    }

                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                    case 135:
                    case 136:
                    case 137:
                    {
                        // 130 and 131 both map to index 0, and 132 to 137 map to 1 to 6.
                        index=datatype-131;
                        if (index==-1)
                            index++;
                        // kind chooses the total: 0 is pay, 1 is cheque, 2 is bank and 3 is card.
                        // Any other kind reads nothing more, so the next byte is taken as a tag.
                        byte kind=app().fstream[0].readByte();

                        if (kind==0)
                        {
                            cust.c_daypay_offset[index]=app().fstream[0].getFilePointer();
                            cust.c_daypay[index] = ByteSwapper.swap(app().fstream[0].readDouble());

                            if (cust.c_daypay_offset[index]!=app().Weekf[0].customer.c_daypay_offset[index])
                                txt+="BAD DAYPAY POINTER\n";
                        }

                        else if (kind==1)
                        {
                            cust.c_daychk_offset[index]=app().fstream[0].getFilePointer();
                            cust.c_daychk[index] = ByteSwapper.swap(app().fstream[0].readDouble());

                            if (cust.c_daychk_offset[index]!=app().Weekf[0].customer.c_daychk_offset[index])
                                txt+="BAD DAYCHK POINTER\n";
                        }

                        else if (kind==2)
                        {
                            cust.c_daybnk_offset[index]=app().fstream[0].getFilePointer();
                            cust.c_daybnk[index] = ByteSwapper.swap(app().fstream[0].readDouble());

                            if (cust.c_daybnk_offset[index]!=app().Weekf[0].customer.c_daybnk_offset[index])
                                txt+="BAD DAYBNK POINTER\n";
                        }
                        else if (kind==3)
                        {
                            cust.c_daycrd_offset[index]=app().fstream[0].getFilePointer();
                            cust.c_daycrd[index] = ByteSwapper.swap(app().fstream[0].readDouble());

                            if (cust.c_daycrd_offset[index]!=app().Weekf[0].customer.c_daycrd_offset[index])
                                txt+="BAD DAYCRD POINTER\n";
                        }

                        break;
                    }

                    case 140:
                        cust.c_tokens.read();
                        break;

                    case 191:
                        // This string has no skipped byte before it, unlike the tagged strings
                        // above.
                        cust.c_weekly_order_Number=app().Weekf[0].get_string((byte) 0);
                        break;

                    case 194:
                        // The invoice is created only when absent, so a repeated 194 reads into
                        // the same object.
                        if (cust.c_invoice==null)
                            cust.c_invoice= new t_invoice(app().Weekf[0], 0);

                        cust.c_invoice.read();
                        break;

                    case 196:
                        cust.c_lastinvoice = app().fstream[0].readDouble();
                        break;

                    case 197:
                        if (cust.c_debt==null)
                            cust.c_debt=new t_debt( app().Weekf[0], 0);
                        cust.c_debt.read();
                        break;

                    case 199:
                        // Needs c_invoice to exist already, from an earlier 194 or from the
                        // constructor; a null here throws, and the catch reports a parse error.
                        cust.c_invoice.no=(short) (ByteSwapper.swap(app().fstream[0].readUnsignedShort()));
                        break;

                    case 200:
                        cust.read_custno=ByteSwapper.swap(app().fstream[0].readShort());
                        break;

                    case 201:
                        // The value is read only to move past it.
                        ByteSwapper.swap(app().fstream[0].readShort());
                        break;

                    default:
                        System.out.println("*** last val = "+ (last_datatype));
                        // The customer number is printed relative to Cust_Min. Example: custno 105
                        // with Cust_Min 101 prints 5.
                        System.out.println("*** BAD data type = "+ (datatype)+" - "+relative+" custno = "+ (app().custno-app().Weekf[0].Cust_Min()+1));

                        // Dumps the next 10 bytes, which also moves the pointer 10 bytes on, so
                        // scanning resumes after them.
                        for (int o = 1; o < 10+1; o++)
                        {
                            int r=app().fstream[0].readByte();
                            System.out.println("*** BAD data type = "+ (o+relative)+" val = "+r);
                        }
                        break;

                }

                // Updated after every tag, known or not.
                last_datatype=datatype;
            }

            // The text is shown only after the pointer reaches cust_record_end - 1.
            text.setText(txt);
        } catch (Exception ex) {
            // Catches read past end of file, null fields and any other failure. The report is
            // dropped, and the same relative customer number as in the diagnostics is shown
            // instead.
            front.BIG_ERROR("Parseing error @ custno = "+Integer.toString(app().custno-app().Weekf[0].Cust_Min()+1));
        }
    }
}
