package com.elvino.transfer.model;

import java.util.List;

/**
 * A named group of files, shown as one header with its files below it.
 */
public interface BaseFolder {
    String getFolderName();

    String getDisplayName();

    List<BaseFile> getFileList();
}
