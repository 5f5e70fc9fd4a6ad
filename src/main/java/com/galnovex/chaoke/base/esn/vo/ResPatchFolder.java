/*
 * Describes one resource-patch directory on disk. Constructing it or calling setDir stores the
 * directory and its absolute path. It then derives a file URI for index.html inside that directory
 * and reads the text of version.info as the version. delFileIfNeed reads delete.list from the same
 * directory, resolves each line against it, walks the whole tree and deletes every file whose path
 * matches a line. The getters return the values captured by the last parse, not fresh reads of the
 * disk.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.net.Uri;

import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.FileUtils;
import com.galnovex.chaoke.base.esn.util.ListUtils;
import com.galnovex.chaoke.base.esn.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Providing common operation for resource-patch folder
 */
public class ResPatchFolder {
    private static final String TAG = ResPatchFolder.class.getSimpleName();

    private static final String PATCH_FILE_NAME = "patch.info";
    private static final String VERSION_FILE_NAME = "version.info";
    private static final String INDEX_FILE_NAME = "index.html";
    private static final String DEL_LIST_FILE_NAME = "delete.list";
    private static final String ADD_LIST_FILE_NAME = "add.list";
    private static final String UPDATE_LIST_FILE_NAME = "change.list";

    private File dir;//目录
    private String path;
    private String version;//版本号
    private String indexPath;//index.html

    /**
     * dir must not be null, since parse calls getAbsolutePath on it at once.
     */
    public ResPatchFolder(File dir) {
    	parse(dir);
    }
    
    /**
     * Replaces dir, path, indexPath and version together and re-reads version.info, so a changed
     * file on disk is only seen after this call.
     */
    public void setDir(File dir) {
    	parse(dir);
    }
    
    /**
     * path is set before the other two steps because buildIndexFilePath and readVersion both build
     * their File from it.
     */
    private void parse(File dir) {
    	this.dir = dir;
        this.path = dir.getAbsolutePath();

        this.indexPath = buildIndexFilePath();
        this.version = readVersion();
    }

    public File getDir() {
        return dir;
    }

    public String getPath() {
        return path;
    }
    
    public String getVersion() {
        return version;
    }

    public String getIndexPath() {
        return indexPath;
    }

    /**
     * 删除删除列表中指定的文件
     *
     */
    public void delFileIfNeed(String latestVersion) {
        // latestVersion is only written into the log messages; delete.list alone decides which
        // files are removed.
        List<String> delFileNameList = readDelFilePathList();
        EsnLogger.d(TAG,"增量更新，删除指定文件 delFileNameList" + ListUtils.toString(delFileNameList));
        MLog.e("ResPatchUtil","增量更新，删除指定文件 delFileNameList" + ListUtils.toString(delFileNameList));
        if(null == delFileNameList || delFileNameList.size() == 0) {
            return;
        } else {
            // Matching compares the string forms of two File objects: list entries are new
            // File(dir, line), and walked files come from listFiles on dir. With dir /data/p, the
            // line js/a.js becomes /data/p/js/a.js on both sides. Lines containing ./ or .. are
            // not normalised and so match nothing. Directories never match, because listAllFiles
            // returns only files.
            List<File> allFileList = listAllFiles(dir);
            EsnLogger.d(TAG,"增量更新，当前文件夹的所有文件"+ListUtils.toString(allFileList));
            MLog.e("ResPatchUtil","增量更新，当前文件夹的所有文件"+ListUtils.toString(allFileList));

            for (File file : allFileList) {
                if (file != null && delFileNameList.contains(file.toString())) {
                    //删除这些文件
                    file.delete();
                    MLog.e("ResPatchUtil","删减了" + file.toString() + " latestVersion " + latestVersion);
                    EsnLogger.d(TAG,"删减了" + file.toString() + " latestVersion " + latestVersion);
                }
            }
        }
    }

    /**
     * 递归查询目录下的所有文件
     *
     * @param filePath
     */
    private List<File> listAllFiles(File filePath) {   
        // Returns an empty list when the argument is a regular file, does not exist, or listFiles
        // returns null. Subdirectories are walked by recursion, one call per level.
        List<File> fileList = new ArrayList<File>();
        if (!filePath.isFile() && filePath.exists()) {
            File[] files = filePath.listFiles();
            if(files != null && files.length > 0) {
                for(File f : files) {
                    if(f.isDirectory()){
                        fileList.addAll(listAllFiles(f));
                    }else{
                        fileList.add(f);
                    }
                }
            }
        }

        return fileList;
    }

    /**
     * 从版本文件中读取version
     *
     * @return patch version
     */
    private String readVersion() {
    	String pv = FileUtil.readFile(new File(path,VERSION_FILE_NAME).getAbsolutePath());
		return pv;
    }

    /**
     * 获取这个index.html 如果file://路径这里会转换成file:///开头
     *
     * @return index path
     */
    private String buildIndexFilePath() {
        Uri uri = Uri.fromFile(new File(path, INDEX_FILE_NAME));
        return uri.toString();
    }

    /**
     * 读取删除列表文件，返回待删除文件的完整路径
     * @return file content
     */
    private List<String> readDelFilePathList() {
        StringBuilder data = FileUtils.readFile(new File(path,DEL_LIST_FILE_NAME), "UTF-8");
        if(null == data) {
            return null;
        } else {
            // Lines must end in \r\n. For example, "a.js\r\nb/c.css\r\n" gives two entries, since
            // split drops trailing empty strings, whereas a file using bare \n stays one entry
            // that matches nothing. An empty line between entries maps to dir itself, which never
            // matches a file.
            String[] delFiles = data.toString().split("\r\n");
            List<String> list = new ArrayList<String>();
            if(delFiles != null && delFiles.length > 0) {
                for(String item : delFiles) {
                    list.add(new File(dir, item).toString());
                }
            }

            return list;
        }
    }

    @Override
    public String toString() {
        return "ResPatchFolder{" +
                "dir=" + dir +
                ", path='" + path + '\'' +
                ", version='" + version + '\'' +
                ", indexPath='" + indexPath + '\'' +
                '}';
    }
}
