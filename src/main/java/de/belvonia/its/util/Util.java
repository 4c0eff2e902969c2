/*
 * Static helpers for turning files, zip entries and strings into SAX input sources, copying files
 * to temporary locations, and small string tasks such as regex escaping, field splitting, cropping
 * and placeholder formatting. Most methods stand alone: cut builds on escape, println on format,
 * and the File overload of toInputSource delegates to the String one. No state is shared apart
 * from the working directory, read once into HOME.
 */
package de.belvonia.its.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

public final class Util {

    /**
     * Read once when the class loads, so later changes to the user.dir property are not seen here.
     */
    public static final String HOME = System.getProperty("user.dir");

    private Util() {}

    public static InputSource toInputSource(String resource) throws Exception {

        File f = new File(resource);

        if (!f.exists())
            throw new FileNotFoundException();
        FileInputStream fis = new FileInputStream(f);
        FileChannel channel = fis.getChannel();
        // The whole file is mapped read-only; a mapping stays valid after its channel is closed,
        // so the stream can be closed before the bytes are decoded as UTF-8 into one string.
        MappedByteBuffer map =  channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        fis.close();
        return new InputSource(new StringReader(StandardCharsets.UTF_8.decode(map).toString()));

    }




    public static URI mkTmpCopy(URI uri, String suffix) throws Exception {
        FileChannel src = null;
        FileChannel dst = null;
        File tmpFile = null;
        try {
            // The copy gets a generated name in the system temp directory, with prefix copy and
            // the given suffix; only the path part of the source URI is used.
            tmpFile = File.createTempFile("copy", suffix);
            src = (new FileInputStream(uri.getPath())).getChannel();
            dst = (new FileOutputStream(tmpFile)).getChannel();
            // One transferFrom call starting at position 0 copies up to src.size() bytes into the
            // new file.
            dst.transferFrom(src, 0, src.size());
            if(src != null)
                src.close();
            if(dst != null)
                dst.close();

        }catch (Exception e){
            // the caller gets the failure, not the URI of an empty or partial copy
            throw e;
        }

        return tmpFile.toURI();

    }


    public static InputSource toInputSource(File resource) throws Exception {
        return toInputSource(resource.getPath());
    }

    public static InputSource toInputSourceFromZip(String resource, String zipEntry) throws Exception {
        // the entry is read whole, so the archive can be closed before the source is parsed
        try (ZipFile zip = new ZipFile(resource)) {
            return new InputSource(new ByteArrayInputStream(zip.getInputStream(zip.getEntry(zipEntry)).readAllBytes()));
        }
    }

    public static File extractZipEntry(String zipResource, String entryName) throws Exception{
        String path = zipResource.substring(0, zipResource.lastIndexOf("/") + 1);
        ZipFile zfile = new ZipFile(zipResource);
        ZipEntry entry = zfile.getEntry(entryName);

        InputStream is = zfile.getInputStream(entry);

        File tmp = File.createTempFile("context","xml");
        FileOutputStream tfos = new FileOutputStream(tmp);
        byte[] buffer = new byte[4096];
        int len = -1;
        // Copies in 4096-byte chunks until read returns -1 at the end of the entry.
        while ((len = is.read(buffer)) != -1){
            tfos.write(buffer, 0 , len);
        }
        tfos.flush();
        tfos.close();
        is.close();
        zfile.close();
        return tmp;
    }

    public static InputSource convertFrom(String plainXMLRepresentation) throws Exception {
        return new InputSource(new StringReader(plainXMLRepresentation));
    }


    /**
     * Appends each part's string form after first; a null part appears as "null". Example:
     * join("a", 1, "b") gives "a1b".
     */
    public static String join(String first, Object ... parts){
        StringBuffer bu = new StringBuffer(first);

        for(int i = 0; i < parts.length; i++){
            bu.append(parts[i]);
        }

        return bu.toString();
    }


    /**
     * True as soon as any key begins with the prefix; an empty map gives false.
     */
    public static boolean containsKeyPrefix(Map<String , String> map , String prefix){
        for(String key : map.keySet()){
            if(key.startsWith(prefix))
                return true;
        }

        return false;
    }

    public static String crop(String input, String begin, String end){
        // The input must contain begin and end with one or more end characters closing it, or it
        // is returned unchanged. Both are escaped by a single backslash and the +1 skips one
        // character, so each is expected to be a single character. Example: crop("bm[42]", "[",
        // "]") gives "42", while "bm[42" comes back as is.
        if(!input.matches(".*\\" + begin + ".*\\" + end + "+"))
            return input;
        return input.substring(input.indexOf(begin) + 1, input.lastIndexOf(end));
    }


    public static String cut(String str, String delim, int field){

        // Splits on the delimiter taken literally; split drops trailing empty fields. Example:
        // cut("a.b.c", ".", 1) gives "b", field 3 gives "", and cut("a..", ".", 1) gives ""
        // because only "a" remains.
        String[] fields = str.split(escape(delim));

        if(field >= fields.length || field < 0) return "";
        else {
            return fields[field];
        }
    }


    /**
     * Escapes a string for the use in regular expressions
     */
    public static String escape(String str){
        StringBuilder sb = new StringBuilder();

        char[] chars = str.toCharArray();;

        for(char c : chars){
            // Each listed character gets a backslash in front; newline, tab and carriage return
            // become the two-character escapes \n, \t and \r, which a pattern reads as the same
            // control characters. Example: escape("a.b") gives "a\.b".
            switch(c){
                case '.':
                    sb.append("\\.");
                    break;
                case '|' :
                    sb.append("\\|");
                    break;
                case '=' :
                    sb.append("\\=");
                    break;
                case '-' :
                    sb.append("\\-");
                    break;
                case '\n' :
                    sb.append("\\n");
                    break;
                case '\t' :
                    sb.append("\\t");
                    break;
                case '\r' :
                    sb.append("\\r");
                    break;
                case ':' :
                    sb.append("\\:");
                    break;
                default:
                    // the other characters that a pattern reads as operators
                    if ("\\[](){}*+?^$".indexOf(c) >= 0)
                        sb.append('\\');
                    sb.append(c);
                    break;
            }

        }
        return sb.toString();

    }

    /**
     * Replaces each {} in turn with the next argument's string form; placeholders beyond the
     * arguments become empty and extra arguments are ignored. Example: format("{} of {}{}", 1, 2)
     * gives "1 of 2".
     */
    public static String format(String template, Object ... args){
        String variable = "\\{\\}";

        StringBuffer sb = new StringBuffer();

        int index = 0;

        Matcher m = Pattern.compile(variable).matcher(template);

        while(m.find()){
            Object rplc = "";
            if(index < args.length)
                rplc = args[index];
            // Quoting keeps a $ or backslash inside an argument from being read as a group
            // reference by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement("" + rplc));
            index++;
        }

        // Adds the text after the last placeholder, or the whole template when nothing matched.
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * True if any given name is a key of the map; a null map or no names gives false.
     */
    public static <T> boolean matchesAny(Map<String, String> map, String ... args){
        if(map==null) return false;
        for(String arg : args){
            if(map.containsKey(arg)){
                return true;
            }
        }
        return false;
    }


    /**
     * Predicate applied to each element by matchSingle.
     */
    public interface MatcherOp<T>{
        boolean match(T t);
    }

    public interface Executor<T>{
        void execute(T t);
    }



    /**
     * Returns true at the first element the matcher accepts; an empty list gives false.
     */
    public static <T> boolean matchSingle(MatcherOp<T> executor, List<T> list){
        for(T t : list){
            if(executor.match(t))
                return true;
        }
        return false;
    }


    public static String extractPath(String path){
        // Everything before the last slash: "a/b/c.xml" gives "a/b". A path without a slash makes
        // lastIndexOf return -1 and substring throw.
        return path.substring(0,path.lastIndexOf('/'));
    }

    public static void writeToDisk(String path, String content) throws Exception {
        File file = new File(path);
        if(!file.exists()){
            file.createNewFile();
        }
        // FileWriter without the append flag truncates the file, so existing content is replaced;
        // the text is written as UTF-8.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8));
        writer.write(content);
        writer.flush();
        writer.close();
    }


    public static String rep(String sym, int times){
        // A new char array of length times holds only '\0' characters, each replaced by sym:
        // rep("ab", 3) gives "ababab" and 0 gives "". A negative count makes the allocation throw.
        return new String(new char[times]).replace("\0", sym);
    }


    public static File toFile(String resource) throws FileNotFoundException {
        File target = new File(resource);
        if(!target.exists()){
            throw new FileNotFoundException("File does not exist");
        }
        return target;
    }


    /**
     * Each line gets '\n' appended, so the result ends in a newline even if the file did not, and
     * \r\n endings become \n. FileReader uses the platform default charset, unlike the UTF-8 used
     * by writeToDisk.
     */
    public static String getStringContent(File file) throws Exception {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        while(reader.ready()){
            buffer.append(reader.readLine()).append('\n');
        }
        reader.close();
        return buffer.toString();
    }

    public static URI prepareXLIFFOutput(){
        return null;
    }


    /**
     * Fills the {} placeholders through format before printing to standard output.
     */
    public static void println(String string, Object ... format){
        System.out.println(format(string, format));
    }







}
