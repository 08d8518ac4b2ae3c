package com.elvino.transfer.library.base.entity;

/**
 * Response wrapper. data holds the payload of type T, and next is the has-next-page flag.
 */
public class BaseRequestEntity<T> {
    public int status;
    // 文字提示
    public String msg;
    public String abtag;

    /**
     * 是否有下一页
     */
    public int next;
    public T data;

    public String getAbtag() {
        return abtag;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getNext() {
        return next;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 counts as success. Every other value, including 0, is failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public void setAbtag(String abtag) {
        this.abtag = abtag;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * next is not included in the text.
     */
    @Override
    public String toString() {
        return "BaseRequestEntity{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", abtag='" + abtag + '\'' +
                ", data=" + data +
                '}';
    }
}
