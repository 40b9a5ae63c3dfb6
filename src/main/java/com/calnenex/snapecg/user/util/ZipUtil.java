/*
 * Builds zip archives from files and folders, and extracts archives into a target folder. zipFiles
 * opens the archive and hands it to addToZip, which walks the given files depth first and names
 * each entry baseDir plus the file's name. unzip streams every entry to descDir plus the entry
 * name, after refusing any entry whose name has a ".." segment. hasRootFolder and
 * getRootFolderName inspect only the first entry to tell whether the contents sit under a top
 * folder. In both directions, * in a name is treated as /.
 */
package com.calnenex.snapecg.user.util;

import android.support.annotation.WorkerThread;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Tag used for the FileLogUtil progress messages.
     */
    private static final String TAG = "ZipUtil";


    /**
     * @param destFile 生成的压缩文件
     * @param baseDir 压缩包中的根文件夹，如:20150210000000/
     * @param files 要压缩的文件
     * @throws IOException
     */
    @WorkerThread
    public static void zipFiles(File destFile, String baseDir, File... files) throws IOException {
        FileLogUtil.info(TAG, "开始压缩:"+destFile.getAbsolutePath());
        // An error from addToZip is reported here as an IOException after the partial archive is
        // closed and deleted, so no incomplete zip is left to be reused.
        ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(destFile));
        try {
            addToZip(outputStream, baseDir, files);
        } catch (IOException | RuntimeException e) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            destFile.delete();
            throw new IOException("压缩失败:" + destFile.getAbsolutePath(), e);
        }
        // Closing writes the zip central directory, so the archive is readable only after this
        // call returns.
        outputStream.close();
        FileLogUtil.info(TAG, "压缩完毕");
    }

    public static void addToZip(ZipOutputStream zos, String baseDir, File... files) throws IOException {
        // baseDir is normalised by mapping * to / and appending a trailing / when missing;
        // 20150210000000 becomes 20150210000000/, and a file a.txt is stored as
        // 20150210000000/a.txt.
        baseDir = baseDir.replaceAll("\\*", "/");
        if (!baseDir.endsWith("/")) {
            baseDir = baseDir + "/";
        }
        int bytesRead;
        // One 1 KB buffer is reused for every file, including those added by recursive calls,
        // which allocate their own.
        byte[] buffer = new byte[1024];
        try {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    //1.创建FileInputStream 对象来读取文件
                    FileInputStream in = new FileInputStream(files[i]);
                    //2.putNextEntry
                    zos.putNextEntry(new ZipEntry(baseDir + files[i].getName()));
                    //3.写字节到文件中zos.write(text,0,text.length);
                    while ((bytesRead = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, bytesRead);
                    }
                    //4.调用closeEntry()关闭当前entry
                    zos.closeEntry();
                    in.close();
                } else {
                    // A directory adds its own entry ending in "/" and then recurses with a deeper
                    // baseDir. listFiles returns null for an unreadable folder, which fails the
                    // whole archive through the catch.
                    File[] fileList = files[i].listFiles();
                    // A folder named data gets the entry baseDir + "data/", and its children are
                    // added under that same prefix.
                    String filename = files[i].getName().replaceAll("\\*", "/");
                    if (!filename.endsWith("/")) {
                        filename = filename + "/";
                    }
                    zos.putNextEntry(new ZipEntry(baseDir + filename));
                    addToZip(zos, baseDir + filename, fileList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void unzipFile(String src ,String des) throws IOException{
        // Convenience form of unzip taking a path string for the archive.
        unzip(new File(src),des);
    }

    /**
     * Looks only at the first entry. Returns true if its name contains "/", and false for a flat
     * first entry or an empty archive; dir/a.txt gives true and a.txt gives false.
     */
    public static boolean hasRootFolder(File zipFile) throws IOException {
        ZipFile zFile = new ZipFile(zipFile);
        Enumeration<?> emu = zFile.entries();
        if(emu.hasMoreElements()){
            ZipEntry zipEntry = (ZipEntry) emu.nextElement();
            String entryName = zipEntry.getName();
            if(entryName.contains("/")){
                zFile.close();
                return true;
            }else{
                zFile.close();
                return false;
            }
        }
        zFile.close();
        return false;
    }

    /**
     * Returns the text before the first "/" of the first entry's name, so dir/a.txt gives dir. A
     * first entry with no "/", an empty archive, or any error gives the empty string.
     */
    public static String getRootFolderName(File zipFile) {
        String name = "";
        try {
            //读文件
            ZipFile zFile = new ZipFile(zipFile);
            Enumeration<?> emu = zFile.entries();
            if(emu.hasMoreElements()){
                ZipEntry zipEntry = (ZipEntry) emu.nextElement();
                String entryName = zipEntry.getName();
                if(entryName.contains("/")){
                    int i = entryName.indexOf("/");
                    name = entryName.substring(0,i);
                    zFile.close();
                    return name;
                }else{
                    zFile.close();
                    return "";
                }
            }
            zFile.close();
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param zipFile
     * @param descDir
     * @throws IOException
     */
    @WorkerThread
    public static void unzip(File zipFile, String descDir) throws IOException {
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);

        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // The check runs before anything is written for the entry, and the zip is closed
            // before throwing; entries already extracted stay on disk.
            if (hasParentSegment(zipEntryName)) {
                zip.close();
                throw new IOException("Zip entry is outside of the target dir: " + zipEntryName);
            }
            InputStream in = zip.getInputStream(entry);
            //指定解压后的文件夹+当前zip文件的名称
            String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");
            //判断路径是否存在,不存在则创建文件路径
            File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!file.exists()) {
                file.mkdirs();
            }
            //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
            if (new File(outPath).isDirectory()) {
                continue;
            }
            //输出文件路径信息
            OutputStream out = new FileOutputStream(outPath);
            byte[] buf1 = new byte[1024];
            int len;
            // read returns -1 at the end of the entry, which stops the loop.
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            in.close();
            out.close();
        }
        zip.close();
        EcgLog.e("******************解压完毕********************");
    }

    private static boolean hasParentSegment(String entryName) {
        // Maps * to / and splits on both / and \, then flags only an exact ".." segment: a/../b is
        // rejected, while a/..b and ..a are not.
        String[] segments = entryName.replaceAll("\\*", "/").split("[/\\\\]");
        for (String segment : segments) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Standalone entry point: it builds a file array from sample names, then extracts a fixed
     * archive into a fixed folder.
     */
    public static void main(String args[]) throws IOException {
        ArrayList<String> main_names = new ArrayList<>();
        ArrayList<String> trend_names = new ArrayList<>();
        ArrayList<String> ihealth_names = new ArrayList<>();
        main_names.add("D:/20150129101935/" + "10-19-36-588fabca-7633-431b-ab3a-c9bf2d78a13f_main.MED");
        trend_names.add("D:/20150129101935/" + "10-20-14-c6b4626f-1574-43e2-800a-6807453b7bf5_main.MED");
        trend_names.add("D:/20150129101935/" + "10-20-14-c6b4626f-1574-43e2-800a-6807453b7bf5_trend.MED");
        ihealth_names.add("D:/20150129101935/" + "10-22-40-87a4f621-1110-42dd-9fa5-04fec9cac98c_main.MED");

        File[] files = new File[main_names.size() + trend_names.size() + ihealth_names.size()];
        for (int i = 0; i < main_names.size(); i++) {
            files[i] = new File(main_names.get(i));
        }

        for (int i = 0; i < trend_names.size(); i++) {
            files[main_names.size() + i] = new File(trend_names.get(i));
        }
        for (int i = 0; i < ihealth_names.size(); i++) {
            files[main_names.size() + i + ihealth_names.size() + 1] = new File(ihealth_names.get(i));
        }

        File file = new File("d:/1935.zip");
        for (int i = 0; i < files.length; i++) {
        }
        unzip(file, "d:/1935/");

    }

}
