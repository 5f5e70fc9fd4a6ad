package com.selrivo.youpu.library.listener;

import com.selrivo.youpu.library.fragment.LibraryListFragment;
import com.galnovex.chaoke.base.esn.data.FileModel;

import java.util.List;

/**
 * 文件列表监听器
 */
public interface FileListListener {
    /*取消仓库多选状态*/
    void stopMultiChoose();

    /*获取当前资料库的类型*/
    int getShowType();

    /*获取当前资料库是从哪个页面进来*/
    int getFromType();

    /*显示新的LibraryListFragment*/
    void showLibraryListFragment(int shareCount, int itemCount, int id, String dirName, boolean needChangeTitle);

    /*检测文件夹的权限*/
    void getPowers(String menuCode);

    /*删除 or 重命名的回调*/
    void deleteOrRename(FileModel fileModel, int pos);

    /*selectChange*/
    void selectChange(FileModel fileModel, int pos);

    /*获取被选模型列表*/
    List<FileModel> getSelectedModels();

    /*获取当前Fragment*/
    void getCurrentFragment(LibraryListFragment fragment);

    /*搜索*/
    void startSearch();

    /*获取当前类型*/
    String getCurrentType();

    /*全选 / 全不选*/
    void allChooseUpdate();
}
