import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class LicenseManager implements Callback {

    private int selectedIndex;
    public static boolean trialExpired;
    public static long lastCheckTime;
    public static String storeToken;
    public static int storedVersion;

    public static String[] entryFields;
    private boolean stored = false;
    public int loaded;
    public int state = 0;
    public static boolean ready = true;

    public static int selectedEntry = -1;

    public static String label1 = "";
    public static String label2 = "";
    public static String label3 = "";
    public static Random random = new Random();

    public static String productName;
    public static String ownerName;
    public static String contactEmail;
    public static String edition;
    public static String licenseText;
    public static long installTime;
    public static String extraInfo;

    public static LicenseEntry[] entries;

    public int mode;

    public static Vector entryList;

    public static String[] primaryChars = new String[] {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    public static String[] secondaryChars = new String[] {"", "", "", "", ""};

    private static final String[] strings;

    static {
        // The string table is stored XOR-masked and unmasked once on class load.
        String[] masked = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] table = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public LicenseManager() {
        loadProperties();
    }

    public void validate() {
        int flag = Config.mode;
        MathUtil.debugLog(LicenseManager.strings[12]);
        if (LicenseManager.licenseText == null) {
            LicenseManager.licenseText = "";
        }
        check: {
            if (flag == 0) {
                if (licenseText.indexOf(LicenseManager.strings[13]) == -1) {
                    loadConfig();
                    break check;
                }

                loadFromProperties();
            }
            if (flag != 0) {
                loadConfig();
            }
        }

        licenseText.indexOf(LicenseManager.strings[20]);
        licenseText.indexOf(LicenseManager.strings[15]);
        licenseText.indexOf(LicenseManager.strings[14]);
        licenseText.indexOf(LicenseManager.strings[16]);
        licenseText.indexOf(LicenseManager.strings[18]);
        licenseText.indexOf(LicenseManager.strings[17]);
        licenseText.indexOf(LicenseManager.strings[19]);
        licenseText.indexOf(LicenseManager.strings[10]);
        licenseText.indexOf(LicenseManager.strings[11]);
        // no tariff data: an empty operator list with empty fields
        if (LicenseManager.entries == null) {
            LicenseManager.entryList = new Vector();
            LicenseManager.entries = new LicenseEntry[0];
            LicenseManager.entryFields = new String[] {"", "", "", "", "", "", "", "", "", ""};
        }
    }

    public String readResource() {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(LicenseManager.strings[23]));
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            return new String(bytes, LicenseManager.strings[24]);
        }
        catch(Exception e) {
        }

        return null;
    }

    public void loadConfig() {
        this.mode = 2;
        String content = this.readResource();
        if(content != null) {
            boolean valid = this.verifyChecksum(content);
            if(Config.mode == 0) {
                if(!valid) {
                    return;
                }

                valid = this.parseEntries(content);
            }

            if(valid) {
                return;
            }
        }
    }

    public void loadFromProperties() {
        int flag = Config.mode;
        this.mode = 3;
        boolean complete = true;
        String content = "";
        collect: {
            if (getAppProperty(LicenseManager.strings[26]) != null) {
                int count = 0;
                while (true) {
                    counting: {
                        if (getAppProperty(LicenseManager.strings[1] + (count + 1)) == null) {
                            if (flag == 0) {
                                if (flag == 0) {
                                    break counting;
                                }
                                count++;
                            }
                        } else {
                            count++;
                        }
                        if (flag == 0) {
                            continue;
                        }
                    }
                    int start = count;
                    if (flag == 0) {
                        if (start == 0) {
                            complete = false;
                        }
                        start = 0;
                    }
                    int index = start;
                    while (index < count) {
                        String name = getAppProperty(LicenseManager.strings[1] + (index + 1));
                        if (flag != 0) {
                            break collect;
                        }
                        String value = name;
                        if (flag == 0) {
                            if (value == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            value = name;
                        }
                        int separator = value.indexOf("");
                        append: {
                            trimmed: {
                                if (flag == 0) {
                                    if (separator != -1) {
                                        break trimmed;
                                    }
                                    content = content + name.trim();
                                }
                                if (flag == 0) {
                                    break append;
                                }
                            }
                            content = content + name.substring(0, separator).trim();
                        }
                        content = content + "" + index + LicenseManager.strings[25];
                        String field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[30]);
                        String next = field;
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            content = content + field.trim() + LicenseManager.strings[33];
                            field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[28]);
                            next = field;
                        }
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            content = content + field.trim() + LicenseManager.strings[33];
                            field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[35]);
                            next = field;
                        }
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            content = content + field.trim() + "";
                            field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[29]);
                            next = field;
                        }
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            content = content + field.trim() + "";
                            field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[27]);
                            next = field;
                        }
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            content = content + field.trim() + "";
                            field = getAppProperty(LicenseManager.strings[1] + (index + 1) + LicenseManager.strings[32]);
                            next = field;
                        }
                        if (flag == 0) {
                            if (next == null) {
                                complete = false;
                                if (flag == 0) {
                                    break;
                                }
                            }
                            String line = content + field.trim() + "";
                            String terminated = line + LicenseManager.strings[34];
                            next = terminated + '\r';
                        }
                        content = next;
                        index++;
                        if (flag != 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break;
                    }
                    break collect;
                }
            }
            complete = false;
        }

        boolean valid = complete;
        if (flag == 0) {
            if (!valid) {
                this.loadConfig();
                if (flag == 0) {
                    return;
                }
            }
            if (flag != 0) {
                this.loadConfig();
                return;
            }
            valid = this.parseEntries(LicenseManager.strings[31] + content + LicenseManager.strings[6] + '\r');
        }
        if (valid) {
            return;
        }
        this.loadConfig();
    }

    public static String getAppProperty(String key) {
        return GameMidlet.instance.getAppProperty(key);
    }

    public boolean verifyChecksum(String data) {
        int flag = Config.mode;
        try {
            int position;
            String text = data;
            if(flag == 0) {
                if(text.equals("")) {
                    return false;
                }

                text = data;
            }

            String[] result = LicenseManager.split(text, '\r');
            String payload = "";
            int i = 0;
            while (i < result.length) {
                String line = result[i];
                if (flag == 0) {
                    position = line.indexOf("");
                    if (flag != 0) {
                        return (position & 1) != 0;
                    }
                    if (position != -1) {
                        // The last ten characters of a line hold its checksum.
                        line = payload + result[i].substring(0, result[i].length() - 10);
                        payload = line;
                    }
                } else {
                    payload = line;
                }
                i++;
                if (flag != 0) {
                    break;
                }
            }

            byte[] bytes = payload.getBytes(LicenseManager.strings[24]);
            long checksum = 0L;
            int byteIndex = 0;
            byte current;
            while (true) {
                if (byteIndex < bytes.length) {
                    current = bytes[byteIndex];
                    if (flag != 0) {
                        break;
                    }
                    int unsigned;
                    if (flag == 0) {
                        if (current < 0) {
                            unsigned = bytes[byteIndex] + 256;
                            if (flag != 0) {
                                current = bytes[byteIndex];
                                unsigned = current;
                            }
                        } else {
                            current = bytes[byteIndex];
                            unsigned = current;
                        }
                    } else {
                        unsigned = current;
                    }
                    checksum += (long) (unsigned + 719 % unsigned + byteIndex);
                    byteIndex++;
                    if (flag == 0) {
                        continue;
                    }
                }
                checksum = 479001599L % checksum % 987654321L;
                current = 0;
                break;
            }

            int index = current;
            do {
                if (index >= result.length) {
                    break;
                }
                position = result[index].indexOf("");
                if (flag != 0) {
                    return (position & 1) != 0;
                }
                match: {
                    if (flag == 0) {
                        if (position == -1) {
                            break match;
                        }
                        String digits = result[index].substring(result[index].length() - 10, result[index].length());
                        if (flag != 0) {
                            continue;
                        }
                        long expected = Long.parseLong(digits);
                        position = checksum < expected ? -1 : checksum == expected ? 0 : 1;
                    }
                    if (position == 0) {
                        return true;
                    }
                }
                index++;
            } while (flag == 0);
        }
        catch(Exception e) {
        }

        return false;
    }

    public static String firstField(String text, char separator) {
        return LicenseManager.split(text, separator)[0];
    }

    public static String decodeShift(String str, int amount) {
        int flag = Config.mode;
        String result = "";
        int shift = amount;
        if (flag == 0) {
            shift = shift > 32 ? 32 : amount;
        }

        int pos = 0;
        String next;
        while (pos < str.length()) {
            next = result + ((char) (str.charAt(pos) - shift));
            if (flag != 0) {
                return next;
            }
            result = next;
            pos++;
            if (flag != 0) {
                break;
            }
        }

        return result;
    }

    public static String[] split(String text, char separator) {
        if(text != null) {
            int count = 1;
            int i;
            for(i = 0; i < text.length(); ++i) {
                if(text.charAt(i) == separator) {
                    ++count;
                }
            }

            String[] parts = new String[count];
            for(i = 0; i < parts.length; ++i) {
                parts[i] = "";
            }

            int part = 0;
            for(i = 0; i < text.length(); ++i) {
                if(text.charAt(i) == separator) {
                    if(i != 0) {
                        ++part;
                    }
                }
                else if(text.charAt(i) != '\n') {
                    parts[part] = parts[part] + "" + text.charAt(i);
                }
            }

            return parts;
        }

        return null;
    }

    public void saveToRecordStore(String data) {
        int flag = Config.mode;
        try {
            RecordStore store = RecordStore.openRecordStore(LicenseManager.strings[39], true);
            byte[] bytes = data.getBytes(LicenseManager.strings[24]);
            if(flag == 0) {
                if(store.getNextRecordID() == 1) {
                    store.addRecord(bytes, 0, bytes.length);
                    if(flag != 0) {
                        store.setRecord(1, bytes, 0, bytes.length);
                    }
                }
                else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            }
            else {
                store.setRecord(1, bytes, 0, bytes.length);
            }

            store.closeRecordStore();
            this.stored = true;
        }
        catch(Exception e) {
        }
    }

    public boolean parseEntries(String content) {
        int flag = Config.mode;
        String[] result = LicenseManager.split(content, '\r');
        int section = -1;
        LicenseManager.entryList = new Vector();
        try {
            int lineIndex = 0;
            int value;
            while (true) {
                if (lineIndex < result.length) {
                    String line = result[lineIndex];
                    value = line.equals("") ? 1 : 0;
                    if (flag != 0) {
                        break;
                    }
                    handled: {
                        if (flag == 0) {
                            if (value != 0 && flag == 0) {
                                break handled;
                            }
                            value = section;
                        }
                        int none = -1;
                        sectionCheck: {
                            if (flag == 0) {
                                if (value == none) {
                                    int position = line.indexOf(LicenseManager.strings[5]);
                                    int missing = -1;
                                    startCheck: {
                                        if (flag == 0) {
                                            if (position != missing) {
                                                section = 0;
                                                if (flag == 0) {
                                                    break handled;
                                                }
                                            }
                                            position = line.indexOf(LicenseManager.strings[9]);
                                            if (flag != 0) {
                                                break startCheck;
                                            }
                                            missing = -1;
                                        }
                                        if (position == missing) {
                                            break handled;
                                        }
                                        position = 1;
                                    }
                                    section = position;
                                    if (flag == 0) {
                                        break handled;
                                    }
                                }
                                value = line.indexOf(LicenseManager.strings[6]);
                                if (flag != 0) {
                                    break sectionCheck;
                                }
                                none = -1;
                            }
                            if (value != none) {
                                section = -1;
                                if (flag == 0) {
                                    break handled;
                                }
                            }
                            value = section;
                        }
                        if (flag == 0) {
                            if (value == 0) {
                                int sourceMode = this.mode;
                                if (flag == 0) {
                                    if (sourceMode != 0) {
                                        break handled;
                                    }
                                    sourceMode = line.indexOf(LicenseManager.strings[8]);
                                }
                                int missing = -1;
                                expiryCheck: {
                                    if (flag == 0) {
                                        if (sourceMode != missing) {
                                            trialExpired = false;
                                            if (flag == 0) {
                                                break handled;
                                            }
                                        }
                                        sourceMode = line.indexOf(LicenseManager.strings[7]);
                                        if (flag != 0) {
                                            break expiryCheck;
                                        }
                                        missing = -1;
                                    }
                                    if (sourceMode == missing) {
                                        break handled;
                                    }
                                    sourceMode = 1;
                                }
                                trialExpired = (sourceMode & 1) != 0;
                                if (flag == 0) {
                                    break handled;
                                }
                            }
                            value = section;
                        }
                        if (value == 1) {
                            LicenseManager.entryList.addElement(line);
                        }
                    }
                    lineIndex++;
                    if (flag == 0) {
                        continue;
                    }
                }
                value = LicenseManager.entryList.size();
                break;
            }

            if (flag == 0) {
                if (value == 0) {
                    return false;
                }
                this.selectedIndex = 0;
                value = 0;
            }

            int entryIndex = value;
            String[] fields;
            while (true) {
                if (entryIndex < LicenseManager.entryList.size()) {
                    String[] parts = LicenseManager.split(((String) LicenseManager.entryList.elementAt(entryIndex)), "".charAt(0));
                    removal: {
                        if (flag == 0) {
                            fields = parts;
                            if (flag != 0) {
                                break;
                            }
                            if (fields != null) {
                                int actual = parts.length;
                                int expected = 10;
                                if (flag == 0) {
                                    if (actual < expected) {
                                        actual = this.mode;
                                        expected = 3;
                                        if (flag == 0) {
                                            if (actual != expected) {
                                                LicenseManager.entryList.removeElementAt(entryIndex);
                                                entryIndex--;
                                                if (flag == 0) {
                                                    break removal;
                                                }
                                            }
                                            actual = Integer.parseInt(parts[1]);
                                            expected = LicenseManager.storedVersion;
                                        }
                                    } else {
                                        actual = Integer.parseInt(parts[1]);
                                        expected = LicenseManager.storedVersion;
                                    }
                                }
                                if (actual == expected) {
                                    this.selectedIndex = entryIndex + 2;
                                    if (flag != 0) {
                                        LicenseManager.entryList.removeElementAt(entryIndex);
                                        entryIndex--;
                                    }
                                }
                            } else {
                                LicenseManager.entryList.removeElementAt(entryIndex);
                                entryIndex--;
                            }
                        } else {
                            entryIndex--;
                        }
                    }
                    entryIndex++;
                    if (flag == 0) {
                        continue;
                    }
                }
                if (!LicenseManager.ready) {
                    return true;
                }
                this.saveToRecordStore(content);
                fields = LicenseManager.split(((String) LicenseManager.entryList.elementAt(0)), "".charAt(0));
                break;
            }

            LicenseManager.entryFields = fields;
            this.loaded = 1;
            this.buildEntries();
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    public static String formatCode(int index) {
        int flag = Config.mode;
        String prefix = LicenseManager.productName;
        int length = prefix.length();
        int maxLength = 5;
        int measured;
        if (flag == 0) {
            if (length > maxLength) {
                prefix = prefix.substring(0, 5);
                measured = 0;
            } else {
                measured = 0;
            }
        } else {
            measured = 1;
        }

        while (true) {
            if (measured != 0) {
                String token;
                if (length < maxLength && ("" + prefix).length() > length) {
                    token = "" + prefix;
                    if (flag == 0) {
                        prefix = token;
                        if (flag == 0) {
                            measured = 0;
                            continue;
                        }
                        token = LicenseManager.storeToken;
                    }
                } else {
                    token = LicenseManager.storeToken;
                }
                String suffix = token;
                return LicenseManager.strings[21] + LicenseManager.encode(prefix + "" + index) + LicenseManager.strings[22] + LicenseManager.encode(suffix);
            }
            length = prefix.length();
            maxLength = 5;
            measured = 1;
        }
    }

    public static String encode(String number) {
        int flag = Config.mode;
        String text = number;
        if(flag == 0) {
            if (text == null) {
                return "";
            }
            text = number;
        }

        if(flag == 0) {
            if(text.equals("")) {
                return "";
            }
            text = number;
        }

        // Each digit in base (primary * secondary) becomes a pair of symbols.
        int[] digits = LicenseManager.toDigits(text, LicenseManager.primaryChars.length * LicenseManager.secondaryChars.length);
        String result = "";
        int i = 0;
        while (i < digits.length) {
            String next = result + LicenseManager.primaryChars[digits[i] / LicenseManager.secondaryChars.length] + LicenseManager.secondaryChars[digits[i] % LicenseManager.secondaryChars.length];
            if (flag != 0) {
                return next;
            }
            result = next;
            ++i;
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static int[] toDigits(String num, int radix) {
        int flag = Config.mode;
        Vector digits = new Vector();
        long number = Long.parseLong(num);
        while (true) {
            if (number > 0L) {
                long digit = number % radix;
                number /= (long) radix;
                if (flag != 0) {
                    break;
                }
                digits.addElement(new Integer((int) digit));
                if (flag == 0) {
                    continue;
                }
            }
            break;
        }

        // Most significant digit first.
        int[] result = new int[digits.size()];
        int i = 0;
        while (i < digits.size()) {
            if (flag != 0) {
                return result;
            }
            result[i] = ((Integer) digits.elementAt(digits.size() - i - 1)).intValue();
            i++;
            if (flag != 0) {
                break;
            }
        }

        return result;
    }

    public void buildEntries() {
        int flag = Config.mode;
        LicenseManager.entries = new LicenseEntry[LicenseManager.entryList.size()];
        for(int i = 0; i < LicenseManager.entryList.size(); ++i) {
            String name = LicenseManager.decodeShift(((String) LicenseManager.entryList.elementAt(i)), "".charAt(0));
            LicenseManager.entries[i] = new LicenseEntry(name, 49);
            if(flag != 0) {
                break;
            }
        }
    }

    public static void selectEntry() {
        Cache.statusText = LicenseManager.entries[LicenseManager.selectedEntry].text;
        LicenseManager.entryFields = LicenseManager.split(((String) LicenseManager.entryList.elementAt(LicenseManager.selectedEntry)), "".charAt(0));
        LicenseManager.label2 = LicenseManager.entryFields[4] + " " + LicenseManager.formatCode(2);
        LicenseManager.label1 = LicenseManager.entryFields[3] + " " + LicenseManager.formatCode(1);
        LicenseManager.label3 = LicenseManager.entryFields[4] + " " + LicenseManager.formatCode(3);
        LicenseManager.label1 = LicenseManager.replaceFirst(LicenseManager.strings[37], LicenseManager.label1, " ");
        LicenseManager.label2 = LicenseManager.replaceFirst(LicenseManager.strings[37], LicenseManager.label2, " ");
        LicenseManager.label3 = LicenseManager.replaceFirst(LicenseManager.strings[37], LicenseManager.label3, " ");
        MathUtil.debugLog(LicenseManager.strings[38] + LicenseManager.label1);
        MathUtil.debugLog(LicenseManager.strings[38] + LicenseManager.label2);
        MathUtil.debugLog(LicenseManager.strings[38] + LicenseManager.label3);
        Cache.subtitle = LicenseManager.label1;
    }

    public static String replaceFirst(String select, String target, String replacement) {
        int position = target.indexOf(select);
        if(position >= 0) {
            return target.substring(0, position) + replacement + target.substring(position + select.length());
        }

        return target;
    }

    public void loadProperties() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream(LicenseManager.strings[36]));
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            String[] fields = LicenseManager.split(new String(bytes, LicenseManager.strings[24]), "".charAt(0));
            LicenseManager.productName = fields[0];
            LicenseManager.ownerName = fields[1];
            LicenseManager.contactEmail = fields[2];
            LicenseManager.edition = fields[3];
            LicenseManager.installTime = Long.parseLong(fields[4]);
            LicenseManager.licenseText = fields[5];
            LicenseManager.extraInfo = fields[6];
        }
        catch(Exception e) {
        }

        long reference;
        if(LicenseManager.lastCheckTime > LicenseManager.installTime) {
            reference = LicenseManager.lastCheckTime;
        }
        else {
            reference = LicenseManager.installTime;
        }

        // 30 days in milliseconds
        if(System.currentTimeMillis() - reference > 2592000000L) {
            LicenseManager.trialExpired = true;
        }

        try {
            stream.close();
        }
        catch(Exception e) {
        }
    }

    public static void loadSettings() {
        LicenseManager.resetSettings();
        RecordSettings settings = new RecordSettings(LicenseManager.strings[2], true);
        try {
            LicenseManager.storedVersion = settings.getInt(LicenseManager.strings[1]);
            LicenseManager.trialExpired = settings.getBoolean(LicenseManager.strings[0]);
            LicenseManager.lastCheckTime = settings.getLong(LicenseManager.strings[3]);
            LicenseManager.storeToken = settings.getString(LicenseManager.strings[4]);
            settings.dispose();
        }
        catch(Exception e) {
            LicenseManager.resetSettings();
            LicenseManager.startBackgroundTask();
        }

        String token = LicenseManager.storeToken;
        if(Config.mode == 0) {
            if(token == null) {
                LicenseManager.storeToken = "";
            }

            token = LicenseManager.storeToken;
        }

        if(token.equals("")) {
            LicenseManager.resetSettings();
            LicenseManager.startBackgroundTask();
        }
    }

    public static void resetSettings() {
        LicenseManager.storedVersion = -1;
        LicenseManager.trialExpired = false;
        LicenseManager.lastCheckTime = 0;
        LicenseManager.storeToken = RecordSettings.getDeviceId();
    }

    public static void startBackgroundTask() {
        new StartupThread().start();
    }

    private static void saveSettings() {
        RecordSettings settings = new RecordSettings(LicenseManager.strings[2], false);
        settings.putInt(LicenseManager.strings[1], LicenseManager.storedVersion);
        settings.putBoolean(LicenseManager.strings[0], LicenseManager.trialExpired);
        settings.putLong(LicenseManager.strings[3], LicenseManager.lastCheckTime);
        settings.putString(LicenseManager.strings[4], LicenseManager.storeToken);
        settings.save();
        settings.dispose();
    }

    static void persistSettings() {
        LicenseManager.saveSettings();
    }
}
