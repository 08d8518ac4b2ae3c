package app.device.rpc;

import java.io.Serializable;
import y.a.a.l.d;
import y.a.a.l.i;
import y.a.a.l.l;

/**
 * Three optional strings under field ids 1 to 3. Null means absent, and read, write, equals,
 * hashCode and toString all treat null that way.
 */
public class UserInfo implements Serializable {

    public static final d FIRST_NAME_FIELD_DESC = new d("firstName", (byte) 11, (short) 2);

    public static final d LAST_NAME_FIELD_DESC = new d("lastName", (byte) 11, (short) 3);

    public static final d USER_ID_FIELD_DESC = new d("userId", (byte) 11, (short) 1);

    public String firstName;
    public String lastName;
    public String userId;

    /**
     * Fields may arrive in any order. Unknown ids, or a known id with a type other than 11, are
     * skipped, so that property keeps its prior value.
     */
    public void read(i iprot) {
        iprot.t();
        while (true) {
            d field = iprot.f();
            // Type 0 ends the struct and is the only way out of the loop.
            if (field.a == 0) {
                iprot.u();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a != 11) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.userId = iprot.s();
                        break;
                    }
                case 2:
                    if (field.a != 11) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.firstName = iprot.s();
                        break;
                    }
                case 3:
                    if (field.a != 11) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.lastName = iprot.s();
                        break;
                    }
                default:
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.g();
        }
    }

    /**
     * Null properties are left out entirely, so reading the output back gives null again, never an
     * empty string.
     */
    public void write(i oprot) {
        e.f.b.a.a.a("UserInfo", oprot);
        if (this.userId != null) {
            oprot.a(USER_ID_FIELD_DESC);
            oprot.a(this.userId);
            oprot.v();
        }
        if (this.firstName != null) {
            oprot.a(FIRST_NAME_FIELD_DESC);
            oprot.a(this.firstName);
            oprot.v();
        }
        if (this.lastName != null) {
            oprot.a(LAST_NAME_FIELD_DESC);
            oprot.a(this.lastName);
            oprot.v();
        }
        oprot.w();
        oprot.B();
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal only when each property is null in both or equal in both.
        boolean result = false;
        if (other == null) {
            return false;
        }
        if (other instanceof UserInfo) {
            UserInfo that = (UserInfo) other;
            boolean thisHasUserId = this.userId != null;
            boolean thatHasUserId = that.userId != null;
            if ((!thisHasUserId && !thatHasUserId)
                    || (thisHasUserId && thatHasUserId && this.userId.equals(that.userId))) {
                boolean thisHasFirstName = this.firstName != null;
                boolean thatHasFirstName = that.firstName != null;
                if ((!thisHasFirstName && !thatHasFirstName)
                        || (thisHasFirstName && thatHasFirstName && this.firstName.equals(that.firstName))) {
                    boolean thisHasLastName = this.lastName != null;
                    boolean thatHasLastName = that.lastName != null;
                    if ((!thisHasLastName && !thatHasLastName)
                            || (thisHasLastName && thatHasLastName && this.lastName.equals(that.lastName))) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        boolean hasUserId;
        boolean hasFirstName;
        boolean hasLastName;
        boolean includeLastName = true;
        // A presence flag goes in before each value, so a null property and a set one never feed
        // the same input. This keeps hashCode consistent with equals.
        y.a.a.a builder = new y.a.a.a();
        if (this.userId != null) {
            hasUserId = true;
        } else {
            hasUserId = false;
        }
        builder.a(hasUserId);
        if (hasUserId) {
            builder.a(this.userId);
        }
        if (this.firstName != null) {
            hasFirstName = true;
        } else {
            hasFirstName = false;
        }
        builder.a(hasFirstName);
        if (hasFirstName) {
            builder.a(this.firstName);
        }
        if (this.lastName != null) {
            hasLastName = true;
        } else {
            hasLastName = false;
        }
        builder.a(hasLastName);
        if (!hasLastName) {
            includeLastName = false;
        }
        if (includeLastName) {
            builder.a(this.lastName);
        }
        return builder.b;
    }

    @Override
    public String toString() {
        boolean lastNameMissing;
        StringBuffer stringBuffer = new StringBuffer("UserInfo(");
        stringBuffer.append("userId:");
        if (this.userId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.userId);
        }
        if (this.firstName != null) {
            stringBuffer.append(", ");
            stringBuffer.append("firstName:");
            if (this.firstName == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.firstName);
            }
        }
        if (this.lastName != null) {
            lastNameMissing = false;
        } else {
            lastNameMissing = true;
        }
        if (!lastNameMissing) {
            stringBuffer.append(", ");
            stringBuffer.append("lastName:");
            if (this.lastName == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.lastName);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
