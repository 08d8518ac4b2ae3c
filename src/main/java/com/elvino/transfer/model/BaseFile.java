package com.elvino.transfer.model;

/**
 * A file that a list can show, select and send: a MediaStore entry (MediaFile and its kinds) or a
 * node of the storage tree (TransferFile2). File type codes: 0 image, 1 video, 2 audio, 3 apk,
 * 4 anything else.
 */
public interface BaseFile {
    String getFilePath();

    String getFileSource();

    void setFileSource(String source);

    int getFileType();

    long getId();

    void setId(long id);
}
