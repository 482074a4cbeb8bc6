/*
 * Copies the app's files directory tree into a log directory beside it, and stores and reads a
 * small text record naming the cipher equipment. saveCipherEquipmentId writes four CRLF-separated
 * lines to files/root/root/CipherEquipmentId. It first calls ensureCipherIdFile, which creates
 * each missing directory level and the file. getCipherEquipmentId reads back only the first line
 * from that same path and returns "fffffffff" when nothing can be read. copyFilesToSdcard walks
 * the top level of the files directory, streams plain files through copyFile and hands
 * subdirectories to copyDirectory, which recurses.
 */
package com.renlelio.mshield.sof.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class CipherEquipmentFileUtil {

    /**
     * Package-visible paths that stay empty until copyFilesToSdcard assigns them.
     */
    static String filesDirPath = "";
    static String logDirPath = "";
    private static String appDirName = "files";
    /**
     * Root and device segments are both "root", so the id file lives at
     * files/root/root/CipherEquipmentId.
     */
    private static String rootDirName = "root";
    private static String deviceDirName = "root";
    private static String cipherIdFileName = "CipherEquipmentId";

    public static void copyFilesToSdcard(Context context) {
        try {
            // The parent of getFilesDir plus "files" names the same directory as getFilesDir
            // whenever that directory is called files.
            filesDirPath = context.getFilesDir().getParent() + "/" + appDirName;
            logDirPath = context.getFilesDir().getParent() + "/CQccitlog/fileccit";// 应用私有目录，其他应用不可读
            // mkdirs creates every missing parent, and its boolean result is ignored. If it fails,
            // the copies below throw and the exception is printed.
            new File(logDirPath).mkdirs();// 创建目标文件夹

            File[] currentFiles;
            File root = new File(filesDirPath);
            currentFiles = root.listFiles();

            // If listFiles returns null because the directory is missing or unreadable, reading
            // length throws and the catch below ends the whole copy. Entries that are neither
            // files nor directories are skipped.
            for (int i = 0; i < currentFiles.length; i++) {
                if (currentFiles[i].isFile()) { // 文件操作
                    File filelog = new File(logDirPath + File.separator + currentFiles[i].getName());
                    copyFile(currentFiles[i], filelog);
                }
                if (currentFiles[i].isDirectory()) {// 目录的操作
                    copyDirectory(filesDirPath + File.separator + currentFiles[i].getName(),
                            logDirPath + File.separator + currentFiles[i].getName());// 递归其下的所以文件夹及文件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存加密设备EquipmentId
     *
     * @param context context
     * @param cid     当前加密设备cid
     */
    public static void saveCipherEquipmentId(Context context, String cid) {
        // Record layout is cid, serial number, device name and OS version, joined by CRLF with no
        // trailing break. For example, cid "A1" gives "A1\r\n<serial>\r\n<model>\r\n<os>", and
        // getCipherEquipmentId later reads back just "A1".
        String result = cid + "\r\n";
        String deviceModel = new DeviceInfoProvider(context).getDeviceName();
        String osVersion = new DeviceInfoProvider(context).getOsVersion();
        String imei = new DeviceInfoProvider(context).getSerialNumber();
        result += imei + "\r\n";
        result += deviceModel + "\r\n";
        result += osVersion;
        try {
            File file = ensureCipherIdFile(context);
            LogUtil.debug("FileUtile", "1FileUtile_setCipherEquipmentId_文件路径+： " + file.getPath());
            // ensureCipherIdFile has already tried to create the directories and the file, so this
            // branch only runs if that attempt failed.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Opening the stream truncates the file, so each save replaces the previous record.
            // getBytes uses the platform default charset.
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(result.getBytes());
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            LogUtil.error("TestFile", "2FileUtile_setCipherEquipmentId_Error on write File:" + e);
        }
    }


    /**
     * 文件copy
     */
    public static void copyFile(File oldfile, File newfile) {
        // try-with-resources closes all four streams in reverse order, on success or failure.
        // newfile is created or truncated as it opens.
        try (FileInputStream fileInputStream = new FileInputStream(oldfile);
             BufferedInputStream inBuff = new BufferedInputStream(fileInputStream);
             // 新建文件输出流并对它进行缓冲
             FileOutputStream outputStream = new FileOutputStream(newfile);
             BufferedOutputStream outBuff = new BufferedOutputStream(outputStream)) {

            // 缓冲数组
            byte[] b = new byte[1024 * 5];
            int len;
            // read returns -1 at end of stream. Only len bytes are written because the last read
            // may not fill the 5120-byte buffer. For example, a 12000-byte file is copied as 5120,
            // 5120 and 1760.
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
            // 流在try结束时关闭，出错时也关闭
        } catch (IOException e) {
            // The IOException is printed and swallowed, so callers get no signal. A partially
            // written target may remain.
            e.printStackTrace();
        }
    }

    /**
     * 目录copy
     */
    public static void copyDirectory(String sourceDir, String targetDir) {
        // Each recursive call catches its own exceptions. A failure inside one subdirectory
        // therefore ends only that level's loop, and the parent carries on with its remaining
        // entries.
        try {
            // 新建目标目录
            (new File(targetDir)).mkdirs();
            // 获取源文件夹当前下的文件或目录
            File[] files = (new File(sourceDir)).listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // 源文件
                    File sourceFile = files[i];
                    // 目标文件
                    File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + files[i].getName());
                    copyFile(sourceFile, targetFile);
                }
                if (files[i].isDirectory()) {
                    // 准备复制的源文件夹
                    String sourceSubDir = sourceDir + "/" + files[i].getName();
                    // 准备复制的目标文件夹
                    String targetSubDir = targetDir + "/" + files[i].getName();
                    copyDirectory(sourceSubDir, targetSubDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地保存的加密设备EquipmentId
     *
     * @return 如果本地存在，则返回本地的id字符串，否则返回"fffffffff"
     */
    public static String getCipherEquipmentId(Context context) {
        // Builds the same path that ensureCipherIdFile builds, so reads see what
        // saveCipherEquipmentId wrote.
        String cipherId = null;
        try {
            String fileName = context.getFilesDir().getParent() + "/" + appDirName + "/" + rootDirName + "/"
                    + deviceDirName + "/" + cipherIdFileName;
            File file = new File(fileName);
            LogUtil.debug("FileUtile", "1FileUtile_getCipherEquipmentId_文件路径+： " + file.getPath());
            BufferedReader br = new BufferedReader(new FileReader(file));
            // Only the first line, the cid, is read. The serial number, model and OS lines are
            // ignored.
            cipherId = br.readLine();
            br.close();
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, which returns the
            // sentinel "fffffffff".
            return "fffffffff";
        }
        // An empty file makes readLine return null, which also maps to the sentinel.
        if (null == cipherId)
            cipherId = "fffffffff";
        return cipherId;
    }

    /**
     * Creates one level at a time with mkdir. This works because each parent is made before its
     * child. The File is returned even when creation failed, and failures are only logged.
     */
    private static File ensureCipherIdFile(Context context) {
        String baseDir = context.getFilesDir().getParent();
        File appDir = new File(baseDir + "/" + appDirName);
        // 如果pathname表示的是一个存在的路径并且是一个目录，返回true
        if (!appDir.isDirectory()) {
            appDir.mkdir();
            LogUtil.debug("FileUtile", "1FileUtile_creatFile_目录不存在 ");
        }
        File rootDir = new File(appDir.getPath() + "/" + rootDirName);
        if (!rootDir.isDirectory()) {
            rootDir.mkdir();
            LogUtil.debug("FileUtile", "2FileUtile_creatFile_目录不存在 ");
        }
        File deviceDir = new File(rootDir.getPath() + "/" + deviceDirName);
        if (!deviceDir.isDirectory()) {
            deviceDir.mkdir();
            LogUtil.debug("FileUtile", "3FileUtile_creatFile_目录不存在 ");
        }
        File cipherIdFile = new File(deviceDir.getPath() + "/" + cipherIdFileName);
        try {
            if (!cipherIdFile.exists()) {
                // createNewFile returns false if the file already exists. Exceptions are logged
                // rather than thrown.
                boolean isSuccess = cipherIdFile.createNewFile();
                LogUtil.debug("FileUtile", "4FileUtile_creatFile_文件不存在开始创建,结果： " + isSuccess);
            }
        } catch (Exception e) {
            LogUtil.error("FileUtile", "5FileUtile_creatFile_文件创建异常");
        }


        return cipherIdFile;
    }


}
