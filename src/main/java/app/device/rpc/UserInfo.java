/*
 * Holds a user record of three optional strings, userId, firstName and lastName, and moves it to
 * and from a Thrift protocol as string fields 1, 2 and 3. read fills whichever fields arrive, and
 * write emits the non-null ones in id order, so null means absent on both sides. equals and
 * hashCode require each field to be absent on both sides or present and equal, and toString always
 * prints userId but prints the names only when they are present.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public class UserInfo implements Serializable {

    /**
     * The descriptors are declared out of id order, but write emits userId, firstName and lastName
     * in id order 1, 2, 3.
     */
    public static final TField FIRST_NAME_FIELD_DESC = new TField("firstName", (byte) 11, (short) 2);

    public static final TField LAST_NAME_FIELD_DESC = new TField("lastName", (byte) 11, (short) 3);

    public static final TField USER_ID_FIELD_DESC = new TField("userId", (byte) 11, (short) 1);

    public String firstName;
    public String lastName;
    public String userId;

    public void read(TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        // Loops until the stop marker (type 0); a repeated id keeps the last string read.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // A known id with a non-string type is skipped and the field keeps its prior
                    // value; e.g. on a fresh instance, userId sent as an integer stays null.
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.userId = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.firstName = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.lastName = iprot.readString();
                        break;
                    }
                default:
                    // Ids other than 1 to 3 are skipped, so extra fields do not break the read.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws org.apache.thrift.TException {
        media.common.thrift.util.StructHelper.writeStructBegin("UserInfo", oprot);
        // Each field is written only when non-null; an all-null record writes just the stop
        // marker.
        if (this.userId != null) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeString(this.userId);
            oprot.writeFieldEnd();
        }
        if (this.firstName != null) {
            oprot.writeFieldBegin(FIRST_NAME_FIELD_DESC);
            oprot.writeString(this.firstName);
            oprot.writeFieldEnd();
        }
        if (this.lastName != null) {
            oprot.writeFieldBegin(LAST_NAME_FIELD_DESC);
            oprot.writeString(this.lastName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other == null) {
            return false;
        }
        if (other instanceof UserInfo) {
            UserInfo that = (UserInfo) other;
            boolean thisHasUserId = this.userId != null;
            boolean thatHasUserId = that.userId != null;
            // The nested checks go through userId, firstName and lastName and stop at the first
            // mismatch; e.g. two records with null userIds and equal names count as equal.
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
        // A presence flag goes in before each present value, so null and a present value hash
        // differently, and records that are equal under equals hash alike.
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder();
        if (this.userId != null) {
            hasUserId = true;
        } else {
            hasUserId = false;
        }
        builder.append(hasUserId);
        if (hasUserId) {
            builder.append(this.userId);
        }
        if (this.firstName != null) {
            hasFirstName = true;
        } else {
            hasFirstName = false;
        }
        builder.append(hasFirstName);
        if (hasFirstName) {
            builder.append(this.firstName);
        }
        if (this.lastName != null) {
            hasLastName = true;
        } else {
            hasLastName = false;
        }
        builder.append(hasLastName);
        if (!hasLastName) {
            includeLastName = false;
        }
        if (includeLastName) {
            builder.append(this.lastName);
        }
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        boolean lastNameMissing;
        // Example: userId u1, firstName null and lastName b give UserInfo(userId:u1, lastName:b);
        // a null userId prints as userId:null.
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
