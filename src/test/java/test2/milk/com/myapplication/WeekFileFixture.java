package test2.milk.com.myapplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/**
 * Writes a small week file as Weekfile reads it: the root block, the index and the records
 * (stock 1-5 with a cash item and a token item, VAT text and round phone, the round, the
 * extended round data, the flag letters, two order lists and four customers: Adams a multi-day
 * payer, Brown with a mobile and an email).
 */
public class WeekFileFixture {
    public static final int STOCK_MAX = 500;
    public static final int ROUND = 503, ROUND2 = 504, FLAGS = 505, LIST_A = 506, LIST_B = 507;
    public static final int CUST_MIN = 508, CUST_MAX = 511;
    public static final String[] NAMES = {"Adams", "Brown", "Clark", "Davis"};
    public static final String FLAG_LETTERS = "ABC";
    /** Customer flag letters (te_flags Order_list), one a customer. */
    public static final char[] CUSTOMER_FLAG = {'A', 'B', 'A', 'C'};
    public static final double[] PRICES = {0.80, 0.85, 0.30, 0, 0.80};

    /** The name the app gives this week's file: wk + year + week. */
    public static String weekFilename() {
        byte saved = t_round.start_day;
        t_round.start_day = 1;
        Calendar c = Calendar.getInstance();
        t_day_week_year w = Calendar_utils.date_to_day_week_year(
                new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
        t_round.start_day = saved;
        return String.format("wk%04d%02d", 2000 + w.year, w.week);
    }

    /** Writes the week file into folder (made if missing) and returns it. */
    public static File write(File folder) throws IOException {
        folder.mkdirs();
        File f = new File(folder, weekFilename());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(build());
        }
        return f;
    }

    /** Writes the week file again with its records changed by edit (record n at n - 1). */
    public static void rewrite(File f, Consumer<List<byte[]>> edit) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(build(edit));
        }
    }

    /** Overwrites text in the week file with text of the same length, e.g. a customer's address. */
    public static void overwrite(File f, String from, String to) throws IOException {
        byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
        int at = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(from);
        System.arraycopy(to.getBytes(), 0, data, at, from.length());
        java.nio.file.Files.write(f.toPath(), data);
    }

    static byte[] build() {
        return build(null);
    }

    static byte[] build(Consumer<List<byte[]>> edit) {
        List<byte[]> records = new ArrayList<>();
        for (int n = 1; n <= CUST_MAX; n++) records.add(new byte[0]);
        String[] items = {"Milk 1pt", "Semi 1pt", "Eggs 6", "Potatoes", "Milk Token"};
        String[] mnems = {"MLK", "SEM", "EGG", "POT", "TOK"};
        for (int i = 0; i < items.length; i++)
            records.set(i, record(stock(items[i], mnems[i], i == 3 ? 'C' : ' ', PRICES[i])));
        records.set(500, record(stock("VAT No 123 4567 89", "", ' ', 0)));
        records.set(501, record(stock("01234 567890", "", ' ', 0)));
        records.set(ROUND - 1, round());
        Buf r2 = new Buf();
        r2.b(103);
        r2.b(0);
        r2.count("07700 900000|Round DD|J Milkman|12-34-56|12345678|Dairy Bank");
        records.set(ROUND2 - 1, record(r2));
        Buf fl = new Buf();
        fl.str(12, FLAG_LETTERS);
        records.set(FLAGS - 1, record(fl));
        // order lists: entries are offsets from Cust_Min, a start and an end (0 for one customer)
        records.set(LIST_A - 1, record(list(0, 1)));
        records.set(LIST_B - 1, record(list(3, 0, 2, 0)));
        for (int c = 0; c < 4; c++) records.set(CUST_MIN + c - 1, record(customer(c)));
        if (edit != null) edit.accept(records);

        int dataTop = CUST_MAX;
        ByteBuffer file = ByteBuffer.allocate(400 + (dataTop + 2) * 4 + records.stream().mapToInt(x -> x.length).sum())
                .order(ByteOrder.LITTLE_ENDIAN);
        int[] root = new int[100];
        root[2] = dataTop;
        root[3] = CUST_MIN;
        root[4] = CUST_MAX;
        root[5] = 1;
        root[6] = STOCK_MAX;
        root[13] = ROUND2;
        root[11] = LIST_A;
        root[12] = LIST_B;
        root[17] = ROUND;
        root[19] = FLAGS;
        for (int v : root) file.putInt(v);
        int offset = 0;
        file.putInt(0);
        for (byte[] rec : records) {
            offset += rec.length;
            file.putInt(offset);
        }
        file.putInt(0);
        for (byte[] rec : records) file.put(rec);
        return file.array();
    }

    static Buf list(int... entries) {
        Buf b = new Buf();
        b.b(102);
        b.b(entries.length * 2);
        for (int e : entries) b.leShort(e);
        return b;
    }

    static Buf stock(String itm, String mnem, char flag, double price) {
        Buf b = new Buf();
        b.b(100);
        b.count(itm);
        b.count(mnem.isEmpty() ? " " : mnem);
        b.b(flag);
        b.b('1');
        b.swappedDouble(price);
        return b;
    }

    /** The round record: 866 bytes as t_round.readdata and GlobalData.get_week_start_day read it. */
    static byte[] round() {
        Buf b = new Buf();
        b.b(0xFF);
        b.leShort(866);
        b.b(101);
        b.b(0);
        b.fixed("Test Dairy", 50);
        b.fixed("Milk Round 1", 50);
        b.b(1);                       // start day: Sunday
        b.skip(64);
        b.fixed("MRS0001", 14);
        b.skip(609);
        for (int i = 0; i < 3; i++) b.swappedDouble(i == 0 ? 0 : 0.20);
        b.skip(5);
        byte[] delCharge = new byte[26];
        delCharge[24] = 2;            // system type bit 1: quantities up to 251
        b.out.write(delCharge, 0, 26);
        b.skip(3);
        b.leShort(5);                 // token item
        b.skip(10);
        return b.out.toByteArray();
    }

    static Buf customer(int c) {
        Buf b = new Buf();
        b.str(1, NAMES[c]);
        b.str(2, (c + 1) + " High Street");
        b.str(28, "Side door");
        b.str(29, "0161 496 000" + c);
        b.b(3);                       // c_flags: payment, collection, man, print, oddbits
        b.b(' ');
        b.b(' ');
        b.b('1');
        b.b(1);
        b.b(0);
        b.b(9);                       // d_flags: so changed, payday, oddbits (bit 2: multi-day payer), collect, tokens
        b.b(0);
        b.b(0);
        b.b(c == 0 ? 4 : 0);
        b.b('1');
        b.b(0);
        if (c == 1) {
            b.str(24, "07700 900123");
            b.str(25, "brown@example.com");
        }
        b.b(10);                      // e_flags: order list letter, list number, written, ids, change bits
        b.b(CUSTOMER_FLAG[c]);
        b.leShort(0);
        b.b(' ');
        b.b(0);
        b.leInt(0);
        b.leInt(0);
        b.skip(4);
        b.b(4);                       // money: bfwd, paid
        b.out.writeBytes(ByteBuffer.allocate(16).putDouble(c == 1 ? 2.40 : 0).putDouble(c == 2 ? 5.00 : 0).array());
        // standing order (week 0) and this week (week 1): item c % 3 + 1, 1 a day Mon-Sat
        for (int week = 0; week < 2; week++) {
            item(b, week, (short) (c % 3 + 1), new short[]{0, 1, 1, 1, 1, 1, 1});
            if (c == 0) item(b, week, (short) 2, new short[]{0, 0, 2, 0, 2, 0, 2});
        }
        if (c == 3) {                 // a cash item: price, then quantities 4-6 (6 is the cash day)
            b.b(36);
            b.beShort(4);
            b.beDouble(1.50);
            b.beShort(0);
            b.beShort(0);
            b.beShort(5);
            b.b(0);
        }
        if (c == 2) {                 // a period cancel in slot 1: from day 1 of next week for a week
            t_day_week_year now = thisWeek();
            b.b(51);
            b.b(1);
            b.b(now.week + 1);
            b.b(now.year);
            b.b(7);
            b.b(now.week + 1);
            b.b(now.year);
            b.b(1);
            b.skip(6);
        }
        b.b(0x60);
        b.leShort(c + 1);
        b.b(0xC8);
        b.leShort(CUST_MIN + c);
        return b;
    }

    static t_day_week_year thisWeek() {
        String n = weekFilename();
        t_day_week_year w = new t_day_week_year();
        w.setvalues((byte) 1, (byte) Integer.parseInt(n.substring(6, 8)), (byte) (Integer.parseInt(n.substring(2, 6)) - 2000));
        return w;
    }

    static void item(Buf b, int week, short itemno, short[] quant) {
        b.b(35 + week);
        b.beShort(itemno);
        for (short q : quant) b.beShort(q);
        b.b(0);
    }

    /** A record: 0xFF, its size (LE, one spare byte counted), the tags and the spare byte. */
    static byte[] record(Buf body) {
        byte[] data = body.out.toByteArray();
        Buf b = new Buf();
        b.b(0xFF);
        b.leShort(data.length + 4);
        b.out.writeBytes(data);
        b.b(0);
        return b.out.toByteArray();
    }

    static class Buf {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void b(int v) {
            out.write(v);
        }

        void skip(int n) {
            for (int i = 0; i < n; i++) out.write(0);
        }

        void leShort(int v) {
            b(v);
            b(v >> 8);
        }

        void leInt(int v) {
            out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
        }

        void beShort(int v) {
            b(v >> 8);
            b(v);
        }

        void beDouble(double v) {
            out.writeBytes(ByteBuffer.allocate(8).putDouble(v).array());
        }

        void swappedDouble(double v) {
            out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array());
        }

        /** A string as t_file_data.writeString writes it: tag, length + 1, length, bytes. */
        void str(int tag, String s) {
            b(tag);
            count(s);
        }

        /** length + 1, length, bytes: what Weekfile.get_string((byte) 0) reads. */
        void count(String s) {
            b(s.length() + 1);
            b(s.length());
            out.writeBytes(s.getBytes());
        }

        /** A count byte of n, then length and text padded to n bytes. */
        void fixed(String s, int n) {
            b(n);
            b(s.length());
            out.writeBytes(s.getBytes());
            skip(n - 1 - s.length());
        }
    }
}
