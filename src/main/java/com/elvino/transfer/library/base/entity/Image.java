package com.elvino.transfer.library.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片实体
 */
public class Image implements Parcelable {

    /**
     * 图片类型
     */
    public static String P_TYPE_GIF = "gif";
    /**
     * Type strings stored in ptype. Compare them with equals, as isAutoGif does.
     */
    public static String P_TYPE_AUTO_GIF = "auto-gif";
    public static String P_TYPE_PIC = "pic";

    /**
     * 大图
     */
    public String img_big;
    /**
     * 小图
     */
    public String img;
    /**
     * 图片文件大小
     */
    public long filesize;
    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;
    /**
     * 文件类型
     */
    public String ptype;

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    /**
     * True only for "auto-gif". Plain "gif" and a null ptype both give false.
     */
    public boolean isAutoGif(){
        return Image.P_TYPE_AUTO_GIF.equals(ptype);
    }

    public static final Creator<Image> CREATOR = new Creator() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the Parcel constructor exactly: img, img_big, filesize,
        // width, height, ptype. A new field has to be added at the same position on both sides.
        dest.writeString(img);
        dest.writeString(img_big);
        dest.writeLong(filesize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(ptype);

    }
    public Image(){}
    /**
     * Reads in the same order that writeToParcel writes.
     */
    public Image(Parcel in) {

        this.img = in.readString();
        this.img_big = in.readString();
        this.filesize = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.ptype = in.readString();

    }
}
