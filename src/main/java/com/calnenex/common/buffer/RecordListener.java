package com.calnenex.common.buffer;

import com.calnenex.file.RecordInfo;

/**
 * Callbacks for the record life cycle: start once, one per segment, progress per second, and end
 * on close.
 */
public interface RecordListener {

    /**
     * 创建批量记录文件名
     * @param id 记录文件ID
     * @param index 批量记录序号
     * @return null时切默认创建，否则使用返回的名称
     */
    String createFileName(long id, int index);

    /**
     * 记录开始(只在记录第一个批量文件时调用)
     * @param info 记录文件
     */
    void onFileStart(RecordInfo info);

    /**
     * 记录结束(只在记录结束时调用)
     * @param info 记录文件
     */
    void onFileEnd(RecordInfo info);

    /**
     * 发生异常
     * @param ex 异常描述
     */
    void onError(Exception ex);

    /**
     * 批量记录文件产生
     * @param info 批量记录文件
     */
    void onFileSaved(EcgFileInfo info);

    /**
     * 记录更新
     * @param id 记录文件ID
     * @param duration 当前记录时长
     */
    void onProgress(long id, int duration);

    /**
     * 一个批量文件更新引起的全局变化
     * @param index 本次修改的批量记录文件描述
     * @param file 记录文件
     */
    void onSegmentSaved(EcgFileInfo index, RecordInfo file);
}
