package obraria;

/**
 * Outcome of a conversion (GIF, audio detach): status code, message and time taken in ms.
 */
public class ConvertResult {
    public int status;
    public String msg;
    public long costTime;

    public ConvertResult(int status, String msg, long costTime) {
        this.status = status;
        this.msg = msg;
        this.costTime = costTime;
    }

    public String getMessage() {
        return msg;
    }

    public long getUsedTime() {
        return costTime;
    }
}
