package com.garbeno.common.common;

import com.garbeno.common.util.Base64;
import com.garbeno.common.util.FileManager;
import com.garbeno.integration.util.SiebelTrace;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Encodes and decodes a property set object to and from string format.<br>
 * To read a property set from a file, the encoded string is read in blocks<br>
 * rather than in full before processing the data.<br>
 */
public class CSSPropertySetEx implements Serializable {
    /**
     * Default number of bytes pulled from a file per read, both when decoding from a file and when
     * streaming a referenced file. It equals 3 × 539, so a full chunk of raw bytes Base64-encodes
     * to 2156 characters with no padding, and pieces encoded one after another join into the same
     * text as encoding the whole file; processFileRef's decode side reads slices of (1617 + 2) / 3
     * * 4 = 2156 characters, a multiple of 4 that decodes on its own.
     */
    private static final int STREAM_CHUNK_SIZE = 1617;
    /**
     * Property names to values; Hashtable rejects null keys and values, so setProperty with a null
     * name or value throws NullPointerException.
     */
    protected Hashtable m_propertyMap;
    /**
     * Child nodes in insertion order; encoding and decoding keep this order, while property order
     * follows Hashtable key enumeration.
     */
    protected Vector m_childArray;
    protected String m_type;
    protected String m_value;
    /**
     * Binary value; getByteValue reports it only while m_byteValSet is true, so a copy made by
     * copyByteValue alone stays hidden.
     */
    protected byte[] m_byteValue;
    /**
     * True after setByteValue with a non-null array or after setFileReference; together with
     * m_fileRefSet it decides which value form writeValueVariant emits.
     */
    protected boolean m_byteValSet;
    protected boolean m_fileRefSet;
    /**
     * Text being decoded. For a string decode it is the whole input; in file mode it is a sliding
     * buffer holding only the unread tail plus the latest chunk, so m_posEncoded is relative to
     * this buffer, not to the file.
     */
    protected String m_encoded;
    protected File m_encodedFile;
    /**
     * Open only during decodeFromFile; the readers pull further chunks from it and processFileRef
     * seeks in it to stream Base64 data.
     */
    protected RandomAccessFile m_randomAccessEncodedFile;
    /**
     * Read cursor into m_encoded; every reader starts at it and leaves it just past what it
     * consumed, for example just past the separator after an integer.
     */
    protected int m_posEncoded;
    /**
     * Error flag for the decode in progress: set true when decoding starts, cleared by readInteger
     * and readInteger2 when a token is missing or not a number, and tested by callers after each
     * read.
     */
    protected boolean m_bEncodingOK;
    /**
     * Output buffer for encodeAsString; it exists only during that call.
     */
    protected StringBuffer m_sbWriteEncoded;
    /**
     * Output writer for encodeToFile; the write helpers append to it instead of m_sbWriteEncoded
     * while m_bEncodeToFile is true.
     */
    protected BufferedWriter m_bfwWriteEncoded;
    protected DataOutputStream m_dos;
    /**
     * Terminator written after every integer and searched for when reading one. It is '*' except
     * during the session-token calls, which set '`' and put '*' back afterwards; being object
     * state, it applies to every read and write made in between.
     */
    private String m_separator;
    protected String m_fileRef;
    /**
     * Starts at 1 and goes up each time readInteger or readInteger2 tops up the buffer from the
     * file.
     */
    protected int m_readCount;
    /**
     * Bytes per file read during decoding; readString and readBase64 ask for more when a single
     * token needs it.
     */
    protected int m_chunkSize;
    /**
     * True only while decodeFromFile runs; it switches the readers from failing at the end of
     * m_encoded to reading more of the file.
     */
    protected boolean m_bDecodeFile;
    /**
     * True only while encodeToFile runs; it sends the write helpers' output to m_bfwWriteEncoded.
     */
    protected boolean m_bEncodeToFile;
    /**
     * Value-type codes written before each value. Though instance fields, their constant
     * initializers make them constant expressions, which is what lets readValueVariant use them as
     * case labels.
     */
    public final int CCFVT_NULL = 0;
    public final int CCFVT_INT = 1;
    public final int CCFVT_MEMBLOCK = 2;
    public final int CCFVT_STRING = 3;
    public final int CCFVT_UTF8 = 4;
    public final int CCFVT_UTF16 = 5;
    public final int CCFVT_OSCP = 6;
    public final int CCFVT_EXT_FILE_REFERENCE = 10;
    public final int CCFEFR_MEMBLOCK = 12;
    public final int CCFEFR_STRING = 13;

    /**
     * Chooses what processFileRef does with a file: copy its text unchanged, append its Base64
     * encoding to the output, or decode Base64 from the input into a new temporary file.
     */
    public enum m_Base64Action {
        BASE64_NONE,
        BASE64_ENCODE,
        BASE64_DECODE;
    }

    /**
     * Creates an empty node: empty type and value, no properties or children, '*' as separator and
     * the default chunk size.
     */
    public CSSPropertySetEx() {
        this.m_propertyMap = new Hashtable();
        this.m_childArray = new Vector();
        this.m_byteValSet = false;
        this.m_fileRefSet = false;
        this.m_separator = "*";
        this.m_randomAccessEncodedFile = null;
        this.m_readCount = 1;
        this.m_chunkSize = STREAM_CHUNK_SIZE;
        this.m_bDecodeFile = false;
        this.m_bEncodeToFile = false;
        this.m_type = "";
        this.m_value = "";
    }

    /**
     * Same defaults as the no-argument constructor but with the given type; a null type is stored
     * as given.
     */
    public CSSPropertySetEx(String type) {
        this.m_propertyMap = new Hashtable();
        this.m_childArray = new Vector();
        this.m_byteValSet = false;
        this.m_fileRefSet = false;
        this.m_separator = "*";
        this.m_randomAccessEncodedFile = null;
        this.m_readCount = 1;
        this.m_chunkSize = STREAM_CHUNK_SIZE;
        this.m_bDecodeFile = false;
        this.m_bEncodeToFile = false;
        this.m_type = type;
        this.m_value = "";
    }

    public String getType() {
        return this.m_type;
    }

    public String getFileRef() {
        return this.m_fileRef;
    }

    /**
     * Records a reference name and marks the value as a file reference but leaves m_value alone;
     * getFileReference and writeValueVariant read the path from m_value, so setFileReference is
     * the call that makes a reference encodable.
     */
    public void setFileRef(String fileRef) {
        this.m_fileRef = fileRef;
        this.m_fileRefSet = true;
    }

    public void setType(String type) {
        this.m_type = type;
    }

    public String getValue() {
        return this.m_value;
    }

    public void setValue(String value) {
        this.m_value = value;
    }

    /**
     * Stores a copy of the array and marks the value as binary; a null array changes nothing.
     */
    public void setByteValue(byte[] value) {
        if (value != null) {
            this.copyByteValue(value);
            this.m_byteValSet = true;
        }

    }

    /**
     * Replaces m_byteValue with a fresh copy but does not set m_byteValSet, so getByteValue still
     * returns null unless the flag was already set; null leaves the current array.
     */
    public void copyByteValue(byte[] value) {
        if (value != null) {
            this.m_byteValue = new byte[value.length];
            System.arraycopy(value, 0, this.m_byteValue, 0, value.length);
        }

    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller alter this node's
     * value.
     */
    public byte[] getByteValue() {
        byte[] ret = null;
        if (this.m_byteValSet) {
            ret = this.m_byteValue;
        }

        return ret;
    }

    /**
     * True when neither a byte value nor a file reference has been set; writeValueVariant then
     * writes the value as a plain string.
     */
    public boolean isStringValue() {
        return !this.m_byteValSet && !this.m_fileRefSet;
    }

    public boolean isFileRef() {
        return this.m_fileRefSet;
    }

    /**
     * Stores the path as m_value and raises both the byte and file-reference flags, so
     * isStringValue becomes false and writeValueVariant embeds the referenced file's contents as
     * Base64; null changes nothing.
     */
    public void setFileReference(String fileRef) {
        if (fileRef != null) {
            this.setValue(fileRef);
            this.m_byteValSet = true;
            this.m_fileRef = fileRef;
            this.m_fileRefSet = true;
        }

    }

    /**
     * Returns the path held in m_value, or null when no file reference is set.
     */
    public String getFileReference() {
        String ret = null;
        if (this.m_fileRefSet) {
            ret = this.getValue();
        }

        return ret;
    }

    public boolean isFileReference() {
        return this.m_fileRefSet;
    }

    /**
     * Returns null for an unknown name.
     */
    public String getProperty(String name) {
        return (String)this.m_propertyMap.get(name);
    }

    public void setProperty(String name, String value) {
        this.m_propertyMap.put(name, value);
    }

    public int getPropertyCount() {
        return this.m_propertyMap.size();
    }

    /**
     * True only when the name was present.
     */
    public boolean removeProperty(String name) {
        return this.m_propertyMap.remove(name) != null;
    }

    public Enumeration enumProperties() {
        return this.m_propertyMap.keys();
    }

    /**
     * Appends and returns the new child's index, which equals the previous child count.
     */
    public int addChild(CSSPropertySetEx child) {
        this.m_childArray.addElement(child);
        return this.m_childArray.size() - 1;
    }

    /**
     * Accepts only the index of an existing child, 0 to count − 1, and shifts later children up.
     * An index equal to the count returns false, so addChild is the way to append; a negative
     * index reaches Vector.insertElementAt, which throws ArrayIndexOutOfBoundsException.
     */
    public boolean insertChildAt(CSSPropertySetEx child, int index) {
        if (index > this.m_childArray.size() - 1) {
            return false;
        } else {
            this.m_childArray.insertElementAt(child, index);
            return true;
        }
    }

    /**
     * With null counts every child; otherwise counts children whose type equals the given one,
     * skipping null entries. For children typed A, B, A, getChildCount("A") gives 2.
     */
    public int getChildCount(String type) {
        int ret = 0;
        int idx;
        if (type == null) {
            return this.m_childArray.size();
        } else {
            for(idx = 0; idx < this.m_childArray.size(); ++idx) {
                CSSPropertySetEx child = (CSSPropertySetEx)this.m_childArray.elementAt(idx);
                if (child != null && child.m_type.equals(type)) {
                    ++ret;
                }
            }

            return ret;
        }
    }

    /**
     * Returns null rather than throwing for an out-of-range index.
     */
    public CSSPropertySetEx getChild(int index) {
        return index >= 0 && index < this.m_childArray.size() ? (CSSPropertySetEx)this.m_childArray.elementAt(index) : null;
    }

    public boolean removeChild(int index) {
        if (index >= 0 && index < this.m_childArray.size()) {
            this.m_childArray.removeElementAt(index);
            return true;
        } else {
            return false;
        }
    }

    public Enumeration enumChildren() {
        return this.enumChildren(null);
    }

    /**
     * Filters the child list by type as it is enumerated; null means no filter.
     */
    public Enumeration enumChildren(String type) {
        return new CSSPropertySetExEnumeration(this.m_childArray.elements(), type);
    }

    /**
     * Clears type, value, properties and children but not the byte array or the byte and
     * file-reference flags, so a node that held a binary or file value keeps that value kind.
     */
    public void reset() {
        this.m_type = "";
        this.m_value = "";
        this.m_childArray.removeAllElements();
        this.m_propertyMap.clear();
    }

    /**
     * Writes each string as its decimal length, a literal '*' and its characters, with nothing
     * between entries; m_separator plays no part here. For ["ab", ""] the result is "2*ab0*", and
     * an empty vector gives "". A null entry throws NullPointerException at length().
     */
    public static String encodeArrayAsString(Vector aStrings) {
        String strEncoded = "";
        String strElem = "";
        String ret = new String("");

        for(int i = 0; i < aStrings.size(); ++i) {
            String elemString = (String)aStrings.elementAt(i);
            int iLen = elemString.length();
            String strLen = (new Integer(iLen)).toString();
            strElem = strLen + "*";
            strEncoded = strElem + elemString;
            ret = ret + strEncoded;
        }

        return ret;
    }

    /**
     * Reverses encodeArrayAsString: digits build a length, '*' ends it, and the next that many
     * characters become one entry, so "2*ab0*" gives ["ab", ""]. Null input, a character other
     * than a digit or '*', a '*' with no digits before it, or an entry shorter than its length
     * give null; scanning also stops at a NUL character.
     */
    public static Vector decodeStringAsArray(String strData) {
        String strElem = "";
        String strLen = "";
        Vector ret = new Vector();
        if (strData == null) {
            return null;
        } else {
            char[] aData = strData.toCharArray();
            int idx = 0;

            while(true) {
                while(idx < aData.length && aData[idx] != 0) {
                    char ch = aData[idx];
                    if (ch >= '0' && ch <= '9') {
                        Character chWrap = new Character(ch);
                        strElem = strElem + chWrap.toString();
                        ++idx;
                    } else {
                        if (ch != '*') {
                            return null;
                        }

                        ++idx;
                        ch = idx < aData.length ? aData[idx] : 0;
                        if (strElem.length() < 1) {
                            return null;
                        }

                        // A length too large for int makes the Integer constructor throw
                        // NumberFormatException, which leaves this method.
                        int iLength = (new Integer(strElem)).intValue();
                        if (iLength < 0) {
                            return null;
                        }

                        String strHexElem;
                        if (iLength == 0) {
                            strHexElem = "";
                        } else {
                            // Math.min keeps substring inside the string, so a short final entry
                            // is caught by the length check below instead of throwing.
                            strHexElem = strData.substring(idx, Math.min(idx + iLength, strData.length()));
                        }

                        if (strHexElem.length() < iLength) {
                            return null;
                        }

                        ret.addElement(strHexElem);
                        idx += iLength;
                        strElem = "";
                    }
                }

                return ret;
            }
        }
    }

    public String encodeAsString() {
        this.m_sbWriteEncoded = new StringBuffer("@");

        try {
            if (this.writeHeader() && this.writePropertySet(this)) {
                return this.m_sbWriteEncoded.toString();
            }

            System.out.println("Unable to encode property set");
            return null;
        } catch (IOException e) {
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::encodeAsString", "IO Exception occured.");
        } finally {
            // Drops the buffer so the text is not kept on the object after the call.
            this.m_sbWriteEncoded = null;
        }

        return "";
    }

    /**
     * Sets m_bEncodeToFile so every write helper appends to a BufferedWriter on the file instead
     * of the StringBuffer, producing the same text encodeAsString would. The writer is closed,
     * which flushes it, and the flag cleared whether or not encoding succeeds; an IOException is
     * logged and rethrown.
     */
    public boolean encodeToFile(File file) throws IOException {
        boolean bProcessOK = false;
        this.m_bEncodeToFile = true;

        try {
            // FileWriter writes with the platform default charset and replaces any existing
            // content of the file.
            FileWriter fw = new FileWriter(file);
            this.m_bfwWriteEncoded = new BufferedWriter(fw);
            this.m_bfwWriteEncoded.append("@");
            if (this.writeHeader() && this.writePropertySet(this)) {
                bProcessOK = true;
            } else {
                SiebelTrace.getInstance().trace(null, 1, "CSSPropertySet::encodeToFile", CSSMsgMgr.get(8718799));
            }

            return bProcessOK;
        } catch (IOException ex) {
            Throwable e = ex.fillInStackTrace();
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::encodeToFile", 8718791 + this.getStackTrace(e));
            throw ex;
        } finally {
            if (this.m_bfwWriteEncoded != null) {
                this.m_bfwWriteEncoded.close();
            }
            this.m_bEncodeToFile = false;

        }
    }

    /**
     * Encodes with '`' as the separator for this call, so integers look like "0`" instead of "0*",
     * then restores '*'.
     */
    public String encodeSessionTokenAsString() {
        this.m_separator = "`";
        String ret = this.encodeAsString();
        this.m_separator = "*";
        return ret;
    }

    /**
     * Builds the older list format: type, value, property count, each name and value, child count,
     * then each child encoded by encodeAsString in the '@' form, all joined by
     * encodeArrayAsString. Only the string value is written, so byte and file values are not
     * carried. A node typed "T" with value "" and nothing else gives "1*T0*1*01*0".
     */
    public String encodeOldFormat() {
        String strEncoded = new String("");
        String strElem = "";
        String strPropertyCount = "";
        Vector aStrings = new Vector();
        aStrings.addElement(this.m_type);
        aStrings.addElement(this.m_value);
        int iPropertyCount = this.m_propertyMap.size();
        aStrings.addElement((new Integer(iPropertyCount)).toString());
        Enumeration e = this.m_propertyMap.keys();

        while(e.hasMoreElements()) {
            String name = (String)e.nextElement();
            String value = (String)this.m_propertyMap.get(name);
            aStrings.addElement(name);
            aStrings.addElement(value);
        }

        int iChildCount = this.m_childArray.size();
        aStrings.addElement((new Integer(iChildCount)).toString());

        for(int i = 0; i < iChildCount; ++i) {
            CSSPropertySetEx child = (CSSPropertySetEx)this.m_childArray.elementAt(i);
            aStrings.addElement(child.encodeAsString());
        }

        return encodeArrayAsString(aStrings);
    }

    /**
     * Resets this node, then treats null or "" as an empty set and returns true. Input not
     * starting with '@' goes to decodeOldFormat; otherwise the cursor starts after '@', header and
     * tree are read, and success also needs the cursor to end exactly at the string's end, so
     * trailing text fails. On failure the node is reset again and false returned.
     */
    public boolean decodeFromString(String strEncodedValue) {
        this.reset();
        if (strEncodedValue != null && strEncodedValue.length() != 0) {
            if (strEncodedValue.charAt(0) != '@') {
                return this.decodeOldFormat(strEncodedValue);
            } else {
                this.m_encoded = strEncodedValue;
                this.m_posEncoded = 1;
                this.m_bEncodingOK = true;

                try {
                    // The smallest complete input, "@0*0*0*0*0*0*", is the header, zero
                    // properties, zero children, an empty type and a null value; any text appended
                    // to it makes the final length test fail.
                    if (this.readHeader() && this.readPropertySet(this) && this.m_posEncoded == strEncodedValue.length()) {
                        this.m_encoded = null;
                        return true;
                    }

                    this.m_encoded = null;
                    this.reset();
                    System.out.println("Invalid encoded property set string");
                } catch (IOException e) {
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::decodeFromString", "IO Exception occured.");
                    this.m_encoded = null;
                    return false;
                }

                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same flow as decodeFromString but through readPropertySet2, where an empty integer reads as
     * 0 and, with a non-empty separator, strings run up to the next separator instead of carrying
     * a length; failures are traced rather than printed.
     */
    public boolean decodeFromString2(String strEncodedValue) {
        this.reset();
        if (strEncodedValue != null && strEncodedValue.length() != 0) {
            if (strEncodedValue.charAt(0) != '@') {
                return this.decodeOldFormat(strEncodedValue);
            } else {
                this.m_encoded = strEncodedValue;
                this.m_posEncoded = 1;
                this.m_bEncodingOK = true;

                try {
                    if (this.readHeader() && this.readPropertySet2(this) && this.m_posEncoded == strEncodedValue.length()) {
                        this.m_encoded = null;
                        return true;
                    }

                    this.m_encoded = null;
                    this.reset();
                    SiebelTrace.getInstance().trace(null, 3, "CSSPropertySetEx::decodeFromString", "Invalid encoded property set string.");
                } catch (IOException e) {
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::decodeFromString", "IO Exception occured.");
                    this.m_encoded = null;
                    return false;
                }

                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Decodes a tree from a file without loading it whole: the first m_chunkSize bytes become
     * m_encoded and m_bDecodeFile lets the readers pull more chunks when a token runs past the
     * buffer. A null file or a first character other than '@' returns false, and an empty file
     * returns true without resetting this node. No end-of-input test is made, so bytes after the
     * tree are ignored.
     */
    public boolean decodeFromFile(File file) throws IOException {
        boolean bProcessOK = false;
        String strEncodedData = null;
        if (file == null) {
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySet::decodeFromFile", CSSMsgMgr.get(8718800));
            return bProcessOK;
        } else {
            // Passed to processFileRef and used in its log messages.
            this.m_encodedFile = file;

            try {
                this.m_randomAccessEncodedFile = new RandomAccessFile(file, "r");
                this.m_randomAccessEncodedFile.seek(0L);
            } catch (IOException ex) {
                Throwable e = ex.fillInStackTrace();
                SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::DecodeFromFile", "IO Exception while working with Random Accces File" + (this.m_randomAccessEncodedFile != null ? this.m_randomAccessEncodedFile.getFD() : "") + this.getStackTrace(e));
                throw ex;
            }

            strEncodedData = this.readDataFromFile(this.m_randomAccessEncodedFile, this.m_chunkSize);
            if (strEncodedData != null && strEncodedData.length() != 0) {
                if (strEncodedData.charAt(0) != '@') {
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySet::decodeFromFile", CSSMsgMgr.get(8718804));
                    this.m_randomAccessEncodedFile.close();
                    bProcessOK = false;
                    return bProcessOK;
                } else {
                    this.m_encoded = strEncodedData;
                    this.m_posEncoded = 1;
                    this.m_bEncodingOK = true;
                    // Turns on chunk refilling in the readers and processFileRef for this decode.
                    this.m_bDecodeFile = true;

                    try {
                        if (this.readHeader() && this.readPropertySet(this)) {
                            bProcessOK = true;
                        } else {
                            this.reset();
                            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySet::encodeToFile", CSSMsgMgr.get(8718800));
                            bProcessOK = false;
                        }
                    } catch (IOException ex) {
                        Throwable e = ex.fillInStackTrace();
                        SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::encodeToFile", 8718792 + this.getStackTrace(e));
                        throw ex;
                    } finally {
                        // Clears the file-mode state on every outcome so a later string decode on
                        // this object does not try to read from the closed file.
                        this.m_bDecodeFile = false;
                        this.m_encoded = null;
                        this.m_encodedFile = null;

                        try {
                            this.m_randomAccessEncodedFile.close();
                            this.m_randomAccessEncodedFile = null;
                        } catch (IOException ex) {
                            Throwable e = ex.fillInStackTrace();
                            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::decodeFromFile", CSSMsgMgr.get(8718794) + this.getStackTrace(e));
                            // A failure to close is thrown as a new IOException, which replaces
                            // any result already computed in the try block.
                            throw new IOException(new CSSException(8718794));
                        }

                    }

                    return bProcessOK;
                }
            } else {
                this.m_randomAccessEncodedFile.close();
                return true;
            }
        }
    }

    /**
     * Reads up to chunkSize bytes at the file's current position and turns them into a String with
     * the platform default charset, or returns null at end of file; the file pointer moves past
     * the bytes read.
     */
    public String readDataFromFile(RandomAccessFile randomAccesEncodedFile, int chunkSize) throws IOException {
        String strData = null;
        ByteArrayOutputStream baos = null;
        byte[] baData = null;

        try {
            baData = this.readBytesFromFile(randomAccesEncodedFile, chunkSize);
            if (baData == null) {
                return null;
            }

            baos = new ByteArrayOutputStream(baData.length);
            baos.write(baData);
            strData = baos.toString();
        } catch (IOException ex) {
            Throwable e = ex.fillInStackTrace();
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::readDataFromFile", "IO Exception while reading data from file" + randomAccesEncodedFile.getFD() + this.getStackTrace(e));
            throw ex;
        } finally {
            if (baos != null) {
                baos.close();
            }

        }

        return strData;
    }

    /**
     * Returns exactly what one RandomAccessFile.read produced: a full chunkSize array, a trimmed
     * copy when fewer bytes came back, or null at end of file. A single read may return fewer
     * bytes than remain, so the callers that need an exact count loop on the file pointer.
     */
    public byte[] readBytesFromFile(RandomAccessFile randomAccesEncodedFile, int chunkSize) throws IOException {
        byte[] byteData = null;
        int iNumBytesRead = 0;

        try {
            byteData = new byte[chunkSize];
            System.out.println(randomAccesEncodedFile.getFilePointer());
            if ((iNumBytesRead = randomAccesEncodedFile.read(byteData)) == -1) {
                byteData = null;
            } else if (iNumBytesRead < chunkSize) {
                byteData = java.util.Arrays.copyOf(byteData, iNumBytesRead);
            }

            return byteData;
        } catch (IOException ex) {
            Throwable e = ex.fillInStackTrace();
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::readDataFromFile", "IO Exception while reading data from file" + randomAccesEncodedFile.getFD() + this.getStackTrace(e));
            throw ex;
        }
    }

    /**
     * Decodes with '`' as the separator for this call, matching encodeSessionTokenAsString, then
     * restores '*'.
     */
    public boolean decodeSessionTokenFromString(String strEncodedValue) {
        this.m_separator = "`";
        boolean ret = this.decodeFromString(strEncodedValue);
        this.m_separator = "*";
        return ret;
    }

    /**
     * Same separator swap as decodeSessionTokenFromString, around decodeFromString2.
     */
    public boolean decodeSessionTokenFromString2(String strEncodedValue) {
        this.m_separator = "`";
        boolean ret = this.decodeFromString2(strEncodedValue);
        this.m_separator = "*";
        return ret;
    }

    /**
     * Splits the input with decodeStringAsArray and reads the entries in encodeOldFormat's order;
     * each child entry is decoded by a new node's decodeFromString, which accepts either format.
     * Running out of entries or a failing child returns false, possibly after type, value or some
     * properties were set. A count that is not a number makes the Integer constructor throw
     * NumberFormatException to the caller, and entries after the last child are ignored.
     */
    public boolean decodeOldFormat(String strEncodedValue) {
        int idx = 0;
        String strLength = "";
        String strValue = "";
        String strName = "";
        Vector aStrings = decodeStringAsArray(strEncodedValue);
        if (aStrings == null) {
            return false;
        } else {
            this.reset();
            if (idx >= aStrings.size()) {
                return false;
            } else {
                this.m_type = (String)aStrings.elementAt(idx++);
                if (idx >= aStrings.size()) {
                    return false;
                } else {
                    this.m_value = (String)aStrings.elementAt(idx++);
                    if (idx >= aStrings.size()) {
                        return false;
                    } else {
                        String strPropertyCount = (String)aStrings.elementAt(idx++);
                        int iPropertyCount = (new Integer(strPropertyCount)).intValue();

                        int i;
                        for(i = 0; i < iPropertyCount; ++i) {
                            if (idx >= aStrings.size()) {
                                return false;
                            }

                            strName = (String)aStrings.elementAt(idx++);
                            if (idx >= aStrings.size()) {
                                return false;
                            }

                            strValue = (String)aStrings.elementAt(idx++);
                            this.m_propertyMap.put(strName, strValue);
                        }

                        if (idx >= aStrings.size()) {
                            return false;
                        } else {
                            String strChildCount = (String)aStrings.elementAt(idx++);
                            int iChildCount = (new Integer(strChildCount)).intValue();

                            for(i = 0; i < iChildCount; ++i) {
                                if (idx >= aStrings.size()) {
                                    return false;
                                }

                                strValue = (String)aStrings.elementAt(idx++);
                                CSSPropertySetEx child = new CSSPropertySetEx();
                                if (!child.decodeFromString(strValue)) {
                                    return false;
                                }

                                this.m_childArray.addElement(child);
                            }

                            return true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes this node a deep copy of src: properties are copied one by one and each child is
     * copied recursively into a new node, so later changes to src's tree do not reach this one.
     */
    public void copy(CSSPropertySetEx src) {
        this.reset();
        this.m_type = src.getType();
        this.m_value = src.getValue();
        Enumeration enumProps = src.enumProperties();

        String name;
        while(enumProps.hasMoreElements()) {
            name = (String)enumProps.nextElement();
            this.setProperty(name, src.getProperty(name));
        }

        Enumeration enumChilds = src.enumChildren();
        while(enumChilds.hasMoreElements()) {
            CSSPropertySetEx srcChild = (CSSPropertySetEx)enumChilds.nextElement();
            CSSPropertySetEx child = new CSSPropertySetEx();
            child.copy(srcChild);
            this.addChild(child);
        }

        // copyByteValue with null keeps the current array. setFileReference also raises both flags
        // and records m_fileRef, so the two assignments after it put back src's own flags.
        this.copyByteValue(src.m_byteValue);
        this.setFileReference(src.m_value);
        this.m_byteValSet = src.m_byteValSet;
        this.m_fileRefSet = src.m_fileRefSet;
    }

    /**
     * Returns a new node built the same way as copy(src), with this node as the source.
     */
    public CSSPropertySetEx copy() {
        CSSPropertySetEx propertySet = new CSSPropertySetEx();
        propertySet.setType(this.m_type);
        propertySet.setValue(this.m_value);
        Enumeration enumProps = this.enumProperties();

        String name;
        while(enumProps.hasMoreElements()) {
            name = (String)enumProps.nextElement();
            propertySet.setProperty(name, this.getProperty(name));
        }

        Enumeration enumChilds = this.enumChildren();
        while(enumChilds.hasMoreElements()) {
            CSSPropertySetEx srcChild = (CSSPropertySetEx)enumChilds.nextElement();
            CSSPropertySetEx child = new CSSPropertySetEx();
            child.copy(srcChild);
            propertySet.addChild(child);
        }

        propertySet.copyByteValue(this.m_byteValue);
        propertySet.setFileReference(this.m_value);
        propertySet.m_byteValSet = this.m_byteValSet;
        propertySet.m_fileRefSet = this.m_fileRefSet;
        return propertySet;
    }

    protected boolean readHeader() throws IOException {
        int majorVer = this.readInteger();
        int minorVer = this.readInteger();
        return this.m_bEncodingOK;
    }

    protected int readInteger() throws IOException {
        int iEndPos = 0;
        String strValue = null;
        iEndPos = this.m_encoded.indexOf(this.m_separator, this.m_posEncoded);
        // iEndPos <= m_posEncoded covers both a separator right at the cursor (no digits) and
        // indexOf's -1 when none follows.
        if (this.m_posEncoded >= this.m_encoded.length() || iEndPos <= this.m_posEncoded) {
            if (this.m_bDecodeFile) {
                try {
                    int iRemLen = this.m_encoded.length();
                    String strRem = this.m_encoded.substring(this.m_posEncoded, iRemLen);
                    String strNextChunk = this.getNextChunk(this.m_randomAccessEncodedFile, this.m_chunkSize);
                    // getNextChunk has already built this same buffer from the tail taken before
                    // the call plus the new chunk; the cursor restarts at 0 because the consumed
                    // prefix is dropped.
                    this.m_encoded = strRem + strNextChunk;
                    this.m_posEncoded = 0;
                    iEndPos = this.m_encoded.indexOf(this.m_separator, this.m_posEncoded);
                    ++this.m_readCount;
                } catch (IOException ex) {
                    this.m_bEncodingOK = false;
                    Throwable e = ex.fillInStackTrace();
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::ReadInteger", "IO Exception while reading data from file" + this.m_randomAccessEncodedFile.getFD() + this.getStackTrace(e));
                    throw ex;
                }
            }
        }

        int iValue;
        try {
            strValue = this.m_encoded.substring(this.m_posEncoded, iEndPos);
            iValue = Integer.parseInt(strValue, 10);
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            this.m_bEncodingOK = false;
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::ReadInteger", "NumberFormatException while performing substring on EncodedValue" + (this.m_randomAccessEncodedFile != null ? this.m_randomAccessEncodedFile.getFD() : ""));
            return 0;
        }

        this.m_posEncoded = iEndPos + 1;
        return iValue;
    }

    /**
     * Same as readInteger except that a separator right at the cursor reads as 0 instead of
     * failing, so "*" alone gives 0 and the cursor moves past it.
     */
    protected int readInteger2() throws IOException {
        int iEndPos = 0;
        String strValue = null;
        iEndPos = this.m_encoded.indexOf(this.m_separator, this.m_posEncoded);
        if (this.m_posEncoded >= this.m_encoded.length() || iEndPos <= this.m_posEncoded) {
            if (this.m_bDecodeFile) {
                try {
                    int iRemLen = this.m_encoded.length();
                    String strRem = this.m_encoded.substring(this.m_posEncoded, iRemLen);
                    String strNextChunk = this.getNextChunk(this.m_randomAccessEncodedFile, this.m_chunkSize);
                    this.m_encoded = strRem + strNextChunk;
                    this.m_posEncoded = 0;
                    iEndPos = this.m_encoded.indexOf(this.m_separator, this.m_posEncoded);
                    ++this.m_readCount;
                } catch (IOException ex) {
                    this.m_bEncodingOK = false;
                    Throwable e = ex.fillInStackTrace();
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::readInteger2", "IO Exception while reading data from file" + this.m_randomAccessEncodedFile.getFD() + this.getStackTrace(e));
                    throw ex;
                }
            }
        }

        int iValue;
        try {
            if (this.m_posEncoded == iEndPos) {
                iValue = 0;
            } else {
                strValue = this.m_encoded.substring(this.m_posEncoded, iEndPos);
                iValue = Integer.parseInt(strValue, 10);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            this.m_bEncodingOK = false;
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::readInteger2", "NumberFormatException while performing substring on EncodedValue" + (this.m_randomAccessEncodedFile != null ? this.m_randomAccessEncodedFile.getFD() : ""));
            return 0;
        }

        this.m_posEncoded = iEndPos + 1;
        return iValue;
    }

    /**
     * Reads one node in writePropertySet's order (property count, child count, type, value,
     * name/value pairs), then calls itself for each child. Each child is attached before it is
     * read, so a failure leaves a partly filled child in the tree; the top-level decode methods
     * reset the root when this returns false.
     */
    protected boolean readPropertySet(CSSPropertySetEx propertySet) throws IOException {
        int iPropertyCount = this.readInteger();
        if (!this.m_bEncodingOK) {
            return false;
        } else {
            int iChildCount = this.readInteger();
            if (!this.m_bEncodingOK) {
                return false;
            } else {
                String type = this.readString();
                if (type == null) {
                    return false;
                } else if (!this.readValueVariant(propertySet)) {
                    return false;
                } else {
                    // The type is applied only after the value has been read, so a bad value
                    // leaves the node's type as it was.
                    propertySet.setType(type);

                    int i;
                    String name;
                    String value;
                    for(i = 0; i < iPropertyCount; ++i) {
                        name = this.readString();
                        if (name == null) {
                            return false;
                        }

                        value = this.readString();
                        if (value == null) {
                            return false;
                        }

                        propertySet.setProperty(name, value);
                    }

                    for(i = 0; i < iChildCount; ++i) {
                        CSSPropertySetEx child = new CSSPropertySetEx();
                        propertySet.addChild(child);
                        if (!this.readPropertySet(child)) {
                            return false;
                        }
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Mirror of readPropertySet for the decodeFromString2 format using readInteger2 and
     * readString2; an empty type is not applied, leaving the type the node already has, which is
     * "" for a new child.
     */
    protected boolean readPropertySet2(CSSPropertySetEx propertySet) throws IOException {
        int iPropertyCount = this.readInteger2();
        if (!this.m_bEncodingOK) {
            return false;
        } else {
            int iChildCount = this.readInteger2();
            if (!this.m_bEncodingOK) {
                return false;
            } else {
                String type = this.readString2();
                if (!this.readValueVariant2(propertySet)) {
                    return false;
                } else {
                    if (!type.isEmpty()) {
                        propertySet.setType(type);
                    }

                    int i;
                    String name;
                    String value;
                    for(i = 0; i < iPropertyCount; ++i) {
                        name = this.readString2();
                        if (name == null) {
                            return false;
                        }

                        value = this.readString2();
                        if (value == null) {
                            return false;
                        }

                        propertySet.setProperty(name, value);
                    }

                    for(i = 0; i < iChildCount; ++i) {
                        CSSPropertySetEx child = new CSSPropertySetEx();
                        propertySet.addChild(child);
                        if (!this.readPropertySet2(child)) {
                            return false;
                        }
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Reads a length with readInteger, then exactly that many characters, so "3*abc" gives "abc"
     * with the cursor after 'c'. Returns "" for 0 and null for a negative length or bad integer.
     * In file mode, when too few characters remain, it reads the larger of the shortfall and one
     * chunk: with 100 left and a length of 2000, 1900 are read since that exceeds 1617. Otherwise
     * a length past the end makes substring throw StringIndexOutOfBoundsException, which is not
     * caught here.
     */
    protected String readString() throws IOException {
        String strValue = null;
        int iEndPos = 0;
        int iLength = this.readInteger();
        if (this.m_bEncodingOK && iLength >= 0) {
            if (iLength == 0) {
                return "";
            } else {
                if (this.m_posEncoded >= this.m_encoded.length() || this.m_posEncoded + iLength > this.m_encoded.length()) {
                    if (this.m_bDecodeFile) {
                        try {
                            int iRemLen = this.m_encoded.length();
                            int iRemainingLength = iRemLen - this.m_posEncoded;
                            String strRem = this.m_encoded.substring(this.m_posEncoded, iRemLen);
                            int iLengthToReadFromFile = iLength - iRemainingLength > this.m_chunkSize ? iLength - iRemainingLength : this.m_chunkSize;
                            String strNextChunk = this.getNextChunk(this.m_randomAccessEncodedFile, iLengthToReadFromFile);
                            this.m_encoded = strRem + strNextChunk;
                            this.m_posEncoded = 0;
                        } catch (IOException ex) {
                            Throwable e = ex.fillInStackTrace();
                            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::ReadString", 8718792 + this.getStackTrace(e));
                            throw ex;
                        }
                    }
                }

                strValue = this.m_encoded.substring(this.m_posEncoded, this.m_posEncoded + iLength);
                this.m_posEncoded += iLength;
                return strValue;
            }
        } else {
            return null;
        }
    }

    /**
     * With a non-empty separator, reads the characters up to the next separator and steps past it,
     * so "abc*" gives "abc" and "*" gives ""; this path works only on text already in m_encoded.
     * The length-prefixed path below is taken only with an empty separator.
     */
    protected String readString2() throws IOException {
        String strValue = null;
        int iEndPos = 0;
        int iLength;
        if (!this.m_separator.isEmpty()) {
            // the string runs up to the next separator instead of being length-prefixed
            int sepLength = 1;
            iEndPos = this.m_encoded.indexOf(this.m_separator, this.m_posEncoded);
            iLength = iEndPos - this.m_posEncoded;
            // When no separator follows, indexOf returns -1 and the length is negative, so this
            // branch also yields "" and moves the cursor by one.
            if (iLength > 0) {
                strValue = this.m_encoded.substring(this.m_posEncoded, this.m_posEncoded + iLength);
                this.m_posEncoded = this.m_posEncoded + iLength + sepLength;
            } else {
                ++this.m_posEncoded;
                strValue = "";
            }

            return strValue;
        } else {
            iLength = this.readInteger2();
            if (this.m_bEncodingOK && iLength >= 0) {
                if (iLength == 0) {
                    return "";
                } else {
                    // Uses >= where readString uses >, so it also refills when the string would
                    // end exactly at the buffer's end.
                    if (this.m_posEncoded >= this.m_encoded.length() || this.m_posEncoded + iLength >= this.m_encoded.length()) {
                        if (this.m_bDecodeFile) {
                            try {
                                int iRemLen = this.m_encoded.length();
                                int iRemainingLength = iRemLen - this.m_posEncoded;
                                String strRem = this.m_encoded.substring(this.m_posEncoded, iRemLen);
                                int iLengthToReadFromFile = iLength - iRemainingLength > this.m_chunkSize ? iLength - iRemainingLength : this.m_chunkSize;
                                String strNextChunk = this.getNextChunk(this.m_randomAccessEncodedFile, iLengthToReadFromFile);
                                this.m_encoded = strRem + strNextChunk;
                                this.m_posEncoded = 0;
                            } catch (IOException ex) {
                                Throwable e = ex.fillInStackTrace();
                                SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::ReadString", 8718792 + this.getStackTrace(e));
                                throw ex;
                            }
                        }
                    }

                    strValue = this.m_encoded.substring(this.m_posEncoded, this.m_posEncoded + iLength);
                    this.m_posEncoded += iLength;
                    return strValue;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Keeps the unread tail of m_encoded, appends the next chunkSize bytes of the file as text and
     * restarts the cursor at 0; consumed text is discarded, so nothing before the cursor can be
     * reread. End of file raises EOFException, an IOException, which ends the decode. Returns just
     * the new chunk.
     */
    protected String getNextChunk(RandomAccessFile randomAccesEncodedFile, int chunkSize) throws IOException {
        int iRemLen = this.m_encoded.length();
        String strRem = this.m_encoded.substring(this.m_posEncoded, iRemLen);
        String strNextChunk = this.readDataFromFile(randomAccesEncodedFile, chunkSize);
        if (strNextChunk == null) {
            throw new EOFException(CSSMsgMgr.get(8718800));
        }

        this.m_encoded = strRem + strNextChunk;
        this.m_posEncoded = 0;
        return strNextChunk;
    }

    /**
     * Reads a type code and then the value in the form that code implies, storing it on
     * propertySet. Strings and integers become the string value, so an integer written as "1*42*"
     * becomes "42"; MEMBLOCK, UTF8 and UTF16 become a byte value, which makes isStringValue false;
     * CCFEFR_MEMBLOCK data goes to a temporary file whose path becomes a file reference. Unknown
     * codes print a message and return false.
     */
    protected boolean readValueVariant(CSSPropertySetEx propertySet) throws IOException {
        String strValue = null;
        int iType = this.readInteger();
        if (!this.m_bEncodingOK) {
            return false;
        } else {
            switch(iType) {
                case CCFVT_NULL:
                    propertySet.setValue("");
                    return true;
                case CCFVT_INT:
                    int iValue = this.readInteger();
                    if (!this.m_bEncodingOK) {
                        return false;
                    }

                    Integer intValue = new Integer(iValue);
                    propertySet.setValue(intValue.toString());
                    return true;
                case CCFVT_MEMBLOCK:
                case CCFVT_UTF8:
                case CCFVT_UTF16:
                    // readBase64 doubles the length for UTF16 before computing how many Base64
                    // characters to take.
                    strValue = this.readBase64(iType == CCFVT_UTF16);
                    if (strValue == null) {
                        return false;
                    } else {
                        byte[] byteValue;
                        try {
                            // An IllegalArgumentException from decoding turns into a false result
                            // after its stack trace is printed.
                            byteValue = Base64.decode(strValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return false;
                        }

                        propertySet.setByteValue(byteValue);
                        return true;
                    }
                case CCFVT_STRING:
                case CCFVT_OSCP:
                    strValue = this.readString();
                    if (strValue == null) {
                        return false;
                    }

                    if (strValue == "") {
                        return true;
                    }

                    propertySet.setValue(strValue);
                    return true;
                case CCFEFR_MEMBLOCK:
                    // processFileRef reads the binary length and Base64 text itself from the
                    // current cursor, in string or file mode, and writes the bytes to a temporary
                    // file; setFileReference then makes that path the value and sets both flags,
                    // so re-encoding this node embeds the file's content again.
                    strValue = this.processFileRef(this.m_encodedFile, m_Base64Action.BASE64_DECODE);
                    propertySet.setValue(strValue);
                    propertySet.setFileReference(strValue);
                    return true;
                case CCFEFR_STRING:
                    strValue = this.readString();
                    if (strValue == null) {
                        return false;
                    }

                    propertySet.setValue(strValue);
                    return true;
                default:
                    System.out.println("Unsupported property set value type: " + iType);
                    return false;
            }
        }
    }

    /**
     * Same dispatch as readValueVariant for the decodeFromString2 format: the type code comes from
     * readInteger2, the integer payload and Base64 lengths still from readInteger, and string
     * payloads from readString2.
     */
    protected boolean readValueVariant2(CSSPropertySetEx propertySet) throws IOException {
        String strValue = null;
        int iType = this.readInteger2();
        if (!this.m_bEncodingOK) {
            return false;
        } else {
            switch(iType) {
                case CCFVT_NULL:
                    propertySet.setValue("");
                    return true;
                case CCFVT_INT:
                    int iValue = this.readInteger();
                    if (!this.m_bEncodingOK) {
                        return false;
                    }

                    Integer intValue = new Integer(iValue);
                    propertySet.setValue(intValue.toString());
                    return true;
                case CCFVT_MEMBLOCK:
                case CCFVT_UTF8:
                case CCFVT_UTF16:
                    strValue = this.readBase64(iType == CCFVT_UTF16);
                    if (strValue == null) {
                        return false;
                    } else {
                        byte[] byteValue;
                        try {
                            byteValue = Base64.decode(strValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return false;
                        }

                        propertySet.setByteValue(byteValue);
                        return true;
                    }
                case CCFVT_STRING:
                case CCFVT_OSCP:
                    strValue = this.readString2();
                    if (strValue == "") {
                        return true;
                    }

                    propertySet.setValue(strValue);
                    return true;
                case CCFEFR_MEMBLOCK:
                    strValue = this.processFileRef(this.m_encodedFile, m_Base64Action.BASE64_DECODE);
                    propertySet.setValue(strValue);
                    propertySet.setFileReference(strValue);
                    return true;
                case CCFEFR_STRING:
                    strValue = this.readString2();
                    propertySet.setValue(strValue);
                    return true;
                default:
                    System.out.println("Unsupported property set value type: " + iType);
                    return false;
            }
        }
    }

    /**
     * Reads the binary byte count and returns the Base64 text covering it, moving the cursor past
     * it: n bytes take (n + 2) / 3 * 4 characters, so 5 bytes take 8, and for UTF16 a count of 5
     * becomes 10 bytes and 16 characters. Returns "" for 0 without consuming text and null for a
     * negative or bad count.
     */
    protected String readBase64(boolean doubled) throws IOException {
        String strValue = null;
        int iLength = this.readInteger();
        if (this.m_bEncodingOK && iLength >= 0) {
            if (iLength == 0) {
                return "";
            } else {
                if (doubled) {
                    iLength *= 2;
                }

                // (iLength + 2) / 3 rounds up to whole 3-byte groups, each written as 4
                // characters.
                int iEncodedLength = (iLength + 2) / 3 * 4;

                // In file mode the loop keeps appending chunks, each of at least m_chunkSize bytes
                // or the whole shortfall, until the text fits; running out of file ends it with
                // EOFException from getNextChunk. Outside file mode it stops at once and a short
                // string makes substring throw.
                while(this.m_posEncoded >= this.m_encoded.length() || this.m_posEncoded + iEncodedLength > this.m_encoded.length()) {
                    if (!this.m_bDecodeFile) {
                        break;
                    }

                    try {
                        int iRemainingLength = this.m_encoded.length() - this.m_posEncoded;
                        int iLengthToReadFromFile = iEncodedLength - iRemainingLength > this.m_chunkSize ? iEncodedLength - iRemainingLength : this.m_chunkSize;
                        this.getNextChunk(this.m_randomAccessEncodedFile, iLengthToReadFromFile);
                    } catch (IOException ex) {
                        Throwable e = ex.fillInStackTrace();
                        SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::DecodeFrom File::readBase64", 8718791 + this.getStackTrace(e));
                        throw ex;
                    }
                }

                strValue = this.m_encoded.substring(this.m_posEncoded, this.m_posEncoded + iEncodedLength);
                this.m_posEncoded += iEncodedLength;
                return strValue;
            }
        } else {
            return null;
        }
    }

    protected String readBase64() throws IOException {
        return this.readBase64(false);
    }

    /**
     * Writes the two header integers, both 0, as "0*0*" with the default separator; readHeader
     * reads them back without using their values.
     */
    protected boolean writeHeader() throws IOException {
        this.writeInteger(0);
        this.writeInteger(0);
        return true;
    }

    /**
     * Appends the decimal value and the separator to the active output, the StringBuffer for
     * encodeAsString or the file writer while m_bEncodeToFile is set, so 12 becomes "12*".
     */
    protected void writeInteger(int val) throws IOException {
        if (!this.m_bEncodeToFile) {
            this.m_sbWriteEncoded.append(val);
            this.m_sbWriteEncoded.append(this.m_separator);
        } else {
            try {
                this.m_bfwWriteEncoded.append(Integer.toString(val));
                this.m_bfwWriteEncoded.append(this.m_separator);
            } catch (IOException ex) {
                Throwable e = ex.fillInStackTrace();
                SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::WriteInteger", "IO Exception occured while appending int value to File" + this.getStackTrace(e));
                throw ex;
            }
        }

    }

    /**
     * Writes one node as property count, child count, type, value, each property's name and value,
     * then each child recursively, the order readPropertySet expects. The counts come first so the
     * reader knows how many pairs and children follow.
     */
    protected boolean writePropertySet(CSSPropertySetEx propertySet) throws IOException {
        int iPropertyCount = propertySet.getPropertyCount();
        int iChildCount = propertySet.m_childArray.size();
        this.writeInteger(iPropertyCount);
        this.writeInteger(iChildCount);
        this.writeString(propertySet.getType());
        if (!this.writeValueVariant(propertySet)) {
            return false;
        } else {
            Enumeration e = propertySet.m_propertyMap.keys();

            while(e.hasMoreElements()) {
                String name = (String)e.nextElement();
                String value = (String)propertySet.m_propertyMap.get(name);
                this.writeString(name);
                this.writeString(value);
            }

            for(int i = 0; i < iChildCount; ++i) {
                CSSPropertySetEx child = (CSSPropertySetEx)propertySet.m_childArray.elementAt(i);
                if (!this.writePropertySet(child)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Writes the length in String.length units followed by the characters, so "abc" becomes
     * "3*abc"; readString counts the same units with substring. Null is written as the empty
     * string, "0*".
     */
    protected void writeString(String val) throws IOException {
        if (val == null) {
            val = "";
        }

        this.writeInteger(val.length());
        if (!this.m_bEncodeToFile) {
            this.m_sbWriteEncoded.append(val);
        } else {
            try {
                this.m_bfwWriteEncoded.append(val);
            } catch (IOException ex) {
                Throwable e = ex.fillInStackTrace();
                SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::EncodeToFile::WriteString", "IO Exception occured while appending String value to File" + this.getStackTrace(e));
                throw ex;
            }
        }

    }

    /**
     * Writes the byte count and then the Base64 text of the bytes, the pair readBase64 reads; a
     * null array is written with count 0.
     */
    protected void writeBase64(byte[] val) throws IOException {
        if (val == null) {
            val = new byte[0];
        }

        try {
            this.writeInteger(val.length);
            String encoded = Base64.encode(val);
            if (!this.m_bEncodeToFile) {
                this.m_sbWriteEncoded.append(encoded);
            } else {
                this.m_bfwWriteEncoded.append(encoded);
            }
        } catch (IOException ex) {
            Throwable e = ex.fillInStackTrace();
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::EncodeToFile::WriteBase64", 8718792 + this.getStackTrace(e));
            throw ex;
        }

    }

    /**
     * Streams the file named by fileName into the active output: with bin true as its length,
     * separator and Base64 text, otherwise as its raw text. The named file is only read.
     */
    protected void writeBase64EncodedDataToFile(String fileName, boolean bin) throws IOException {
        File fileNameToProcess = new File(fileName);
        m_Base64Action b64Action = null;
        if (bin) {
            b64Action = m_Base64Action.BASE64_ENCODE;
        } else {
            b64Action = m_Base64Action.BASE64_NONE;
        }

        try {
            this.processFileRef(fileNameToProcess, b64Action);
        } catch (IOException ex) {
            Throwable e = ex.fillInStackTrace();
            SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::EncodeToFile::WriteBase64EncodedDataToFile", 8718792 + fileNameToProcess.getAbsolutePath() + this.getStackTrace(e));
            throw ex;
        }
    }

    /**
     * Chooses the value form from the flags. A file reference with an empty path or a missing file
     * is written as the null code alone; an existing file is embedded, as raw text after
     * CCFEFR_STRING when isStringValue is true and as Base64 after CCFEFR_MEMBLOCK otherwise. A
     * plain string is written as CCFVT_STRING and a length-prefixed string, any other value as
     * CCFVT_MEMBLOCK and Base64 bytes.
     */
    protected boolean writeValueVariant(CSSPropertySetEx propertySet) throws IOException {
        if (propertySet.isFileReference()) {
            String fileName = propertySet.getFileReference();
            if (fileName != null && fileName.length() != 0) {
                // A missing file drops the value: the node decodes with an empty value instead of
                // failing.
                if (!(new File(fileName)).exists()) {
                    this.writeInteger(CCFVT_NULL);
                    return true;
                }

                if (propertySet.isStringValue()) {
                    this.writeInteger(CCFEFR_STRING);
                    this.writeBase64EncodedDataToFile(fileName, false);
                } else {
                    this.writeInteger(CCFEFR_MEMBLOCK);
                    this.writeBase64EncodedDataToFile(fileName, true);
                }
            } else {
                this.writeInteger(CCFVT_NULL);
            }
        } else if (propertySet.isStringValue()) {
            this.writeInteger(CCFVT_STRING);
            this.writeString(propertySet.m_value);
        } else {
            this.writeInteger(CCFVT_MEMBLOCK);
            this.writeBase64(propertySet.getByteValue());
        }

        return true;
    }

    /**
     * Streams file data for the three actions. BASE64_NONE copies the file's text to the active
     * output chunk by chunk; BASE64_ENCODE writes the file length, the separator and the file's
     * Base64 in chunks; BASE64_DECODE reads a binary length and that much Base64 from the input
     * being decoded, writes the decoded bytes to a new temporary file and returns its path. Only
     * the first two actions open the file argument.
     */
    protected String processFileRef(File absoluteFileName, m_Base64Action b64) throws IOException {
        int iReadInBytes = 0;
        int iTotalBytesRead = 0;
        String strValueID = null;
        int iLength = absoluteFileName != null ? (int)absoluteFileName.length() : 0;
        boolean bInError = false;
        File randomFile = null;
        BufferedWriter bfwEncodedFile = null;
        BufferedOutputStream bos = null;
        switch(b64) {
            case BASE64_NONE:
                // try-with-resources closes the source file on every path out of this block.
                try (RandomAccessFile ramEncodedFile = new RandomAccessFile(absoluteFileName, "r")) {
                    // Appendable lets one loop serve both encodeAsString and encodeToFile.
                    Appendable out = this.m_bEncodeToFile ? this.m_bfwWriteEncoded : this.m_sbWriteEncoded;

                    String strData;
                    do {
                        strData = this.readDataFromFile(ramEncodedFile, this.m_chunkSize);
                        out.append(strData);
                        // Counts by chunk size, not by bytes returned: for a 4000-byte file the
                        // count goes 1617, 3234, 4851, so three reads are made before it passes
                        // the length.
                        iTotalBytesRead += this.m_chunkSize;
                    } while(iTotalBytesRead < iLength && strData != null);

                    return "Success";
                } catch (IOException ex) {
                    bInError = true;
                    Throwable e = ex.fillInStackTrace();
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::DecodeFromFile::ReadValueVariant", 8718791 + this.m_encodedFile.getAbsolutePath() + this.getStackTrace(e));
                    throw ex;
                } finally {
                    if (bfwEncodedFile != null) {
                        bfwEncodedFile.close();
                    }

                    if (bInError && randomFile != null) {
                        randomFile.delete();
                    }

                }
            case BASE64_ENCODE:
                try (RandomAccessFile fileEncode = new RandomAccessFile(absoluteFileName, "r")) {
                    Appendable out = this.m_bEncodeToFile ? this.m_bfwWriteEncoded : this.m_sbWriteEncoded;
                    // The length is the file size in bytes, the count readBase64 and the decode
                    // action expect before the Base64 text.
                    out.append(String.valueOf(iLength));
                    out.append(this.m_separator);
                    // Starting from byte 0 makes the file pointer equal the number of bytes
                    // already encoded, which the loop test relies on.
                    fileEncode.seek(0L);

                    while(fileEncode.getFilePointer() < iLength) {
                        // Each read asks for a full chunk or the remaining byte count, whichever
                        // is smaller; since 1617 is a multiple of 3 the per-chunk Base64 pieces
                        // join into the encoding of the whole file. A 4000-byte file is read as
                        // 1617, 1617 and 766 bytes.
                        byte[] dataToEncode = this.readBytesFromFile(fileEncode, (int)(this.m_chunkSize > iLength - fileEncode.getFilePointer() ? iLength - fileEncode.getFilePointer() : this.m_chunkSize));
                        String encodedData = Base64.encode(dataToEncode);
                        int iTotalDataLength = Base64.getBase64EncodedStringLength(dataToEncode.length);
                        iTotalDataLength += encodedData.length();
                        out.append(encodedData);
                    }

                    return "";
                } catch (IOException ex) {
                    Throwable e = ex.fillInStackTrace();
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::EncodeToFile::WriteBase64EncodedDataToFile", 8718791 + absoluteFileName.getAbsolutePath() + this.getStackTrace(e));
                    throw ex;
                }
            case BASE64_DECODE:
                try {
                    RandomAccessFile randomEncodedFile = this.m_randomAccessEncodedFile;
                    if (this.m_bDecodeFile) {
                        System.out.println(randomEncodedFile.getFilePointer());
                    }
                    bos = null;
                    // Thread id and current time make the prefix differ between threads and
                    // between calls.
                    String strUniqueFileName = Thread.currentThread().getId() + "_" + System.currentTimeMillis() + "_";
                    FileManager fm = new FileManager();
                    randomFile = FileManager.createTempFile(strUniqueFileName, ".tmp");
                    bos = new BufferedOutputStream(new FileOutputStream(randomFile));
                    // The binary byte count precedes the Base64 text; readInteger refills from the
                    // file first when needed.
                    int iBinaryLength = this.readInteger();
                    if (iBinaryLength < 0) {
                        return null;
                    } else if (iBinaryLength == 0) {
                        return "";
                    } else {
                        // Same size rule as readBase64: 4000 bytes need (4000 + 2) / 3 * 4 = 5336
                        // characters.
                        int iEncodedLength = (iBinaryLength + 2) / 3 * 4;
                        if (!this.m_bDecodeFile) {
                            // decoding a string: the data follows in the string itself
                            bos.write(Base64.decode(this.m_encoded.substring(this.m_posEncoded, this.m_posEncoded + iEncodedLength)));
                            // Moving the cursor past the Base64 text lets the next read continue
                            // with what follows it.
                            this.m_posEncoded += iEncodedLength;
                            return randomFile.getAbsolutePath();
                        }

                        // In file mode the buffer may already hold part of the Base64 text read
                        // ahead. Stepping the file pointer back by the unread tail's length,
                        // treating each unread character as one byte, puts it at the cursor, and
                        // the buffer is emptied so the data is read straight from the file.
                        iTotalBytesRead = (int)randomEncodedFile.getFilePointer();
                        String strRem = this.m_encoded.substring(this.m_posEncoded, this.m_encoded.length());
                        this.m_encoded = "";
                        this.m_posEncoded = 0;
                        if (strRem != "") {
                            iTotalBytesRead -= strRem.length();
                            randomEncodedFile.seek(iTotalBytesRead);
                        }

                        int endPos = iTotalBytesRead + iEncodedLength;
                        // Slices of 2156 characters, a multiple of 4, decode independently; 5336
                        // characters are read as 2156, 2156 and 1024.
                        int bytesToReadFromRandomFile = (this.m_chunkSize + 2) / 3 * 4;

                        while(iTotalBytesRead < endPos) {
                            String dataToDecode = this.readDataFromFile(randomEncodedFile, bytesToReadFromRandomFile > endPos - iTotalBytesRead ? endPos - iTotalBytesRead : bytesToReadFromRandomFile);
                            byte[] decodedData = Base64.decode(dataToDecode);
                            bos.write(decodedData);
                            bos.flush();
                            // Progress is taken from the file pointer, which counts bytes; Base64
                            // text is one byte per character, so it matches the characters read.
                            iTotalBytesRead = (int)randomEncodedFile.getFilePointer();
                        }

                        // m_encoded is left empty with the file pointer just after the Base64
                        // text, so the next readInteger refills from there and decoding resumes
                        // with whatever follows.
                        return randomFile.getAbsolutePath();
                    }
                } catch (IOException ex) {
                    bInError = true;
                    Throwable e = ex.fillInStackTrace();
                    SiebelTrace.getInstance().trace(null, 1, "CSSPropertySetEx::DecodeFromFile::ReadValueVariant", 8718792 + this.m_encodedFile.getAbsolutePath() + this.getStackTrace(e));
                    throw ex;
                } finally {
                    if (bos != null) {
                        bos.close();
                    }

                    // The temporary file is deleted only when an IOException occurred; on success
                    // the returned path is the only handle to it.
                    if (bInError && randomFile != null) {
                        randomFile.delete();
                    }

                }
            default:
                return "Success";
        }
    }

    /**
     * Renders a throwable's stack trace into a String for the log messages.
     */
    public String getStackTrace(Throwable aThrowable) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Enumerates children, optionally only those of one type. It always holds the next match in
     * m_curr, found ahead by shift, so hasMoreElements is a null test and nextElement returns that
     * match and then looks for the following one. Past the end nextElement returns null rather
     * than throwing NoSuchElementException.
     */
    class CSSPropertySetExEnumeration implements Enumeration {
        private String m_type;
        private Enumeration m_enum;
        private CSSPropertySetEx m_curr;

        CSSPropertySetExEnumeration(Enumeration e, String type) {
            this.m_enum = e;
            this.m_type = type;
            this.shift();
        }

        public boolean hasMoreElements() {
            return this.m_curr != null;
        }

        public Object nextElement() {
            CSSPropertySetEx ret = this.m_curr;
            this.shift();
            return ret;
        }

        /**
         * Advances the underlying enumeration to the next child whose type equals m_type, or to
         * any child when m_type is null, and sets m_curr to null when none remain.
         */
        private void shift() {
            while(this.m_enum.hasMoreElements()) {
                this.m_curr = (CSSPropertySetEx)this.m_enum.nextElement();
                if (this.m_type == null || this.m_type.equals(this.m_curr.m_type)) {
                    return;
                }
            }

            this.m_curr = null;
        }
    }
}
