/*
 * Holds descriptive data about a device, six optional strings and an optional nested
 * CapabilityInfo, and moves it to and from a Thrift protocol stream. The TField constants fix
 * field ids 1 to 7 and their wire types; write uses them directly, and read matches the same ids
 * by number. Null marks an absent field throughout: write omits it, read leaves it untouched when
 * it is absent, isEqualTo and hashCode treat two nulls as equal, and toString prints null for it,
 * except for capabilities, which is left out.
 */
package app.device.rpc;

import java.io.Serializable;

public class ExtendedInfo implements Serializable {
	/**
	 * write sends these ids and types as they stand, while read matches ids 1 to 7 and types 11
	 * (string) and 12 (struct) with literals, so an id changed here must also be changed in read.
	 */
	public static final org.apache.thrift.protocol.TField DEVICE_CLASS_MAJOR_FIELD = new org.apache.thrift.protocol.TField(
			"deviceClassMajor", (byte) 11, (short) 1);
	public static final org.apache.thrift.protocol.TField DEVICE_CLASS_MINOR_FIELD = new org.apache.thrift.protocol.TField(
			"deviceClassMinor", (byte) 11, (short) 2);
	public static final org.apache.thrift.protocol.TField MANUFACTURER_FIELD = new org.apache.thrift.protocol.TField("manufacturer",
			(byte) 11, (short) 3);
	public static final org.apache.thrift.protocol.TField MODEL_FIELD = new org.apache.thrift.protocol.TField("model", (byte) 11,
			(short) 4);
	public static final org.apache.thrift.protocol.TField OS_MAJOR_FIELD = new org.apache.thrift.protocol.TField("OSMajor", (byte) 11,
			(short) 5);
	public static final org.apache.thrift.protocol.TField OS_MINOR_FIELD = new org.apache.thrift.protocol.TField("OSMinor", (byte) 11,
			(short) 6);
	public static final org.apache.thrift.protocol.TField CAPABILITIES_FIELD = new org.apache.thrift.protocol.TField("capabilities",
			(byte) 12, (short) 7);

	public String deviceClassMajor;
	public String deviceClassMinor;
	public String manufacturer;
	public String model;
	/**
	 * osMajor and osMinor travel on the wire, and appear in toString, under the names OSMajor and
	 * OSMinor.
	 */
	public String osMajor;
	public String osMinor;
	public CapabilityInfo capabilities;

	public ExtendedInfo() {
	}

	/**
	 * Compares field by field in id order and returns false at the first mismatch. A field set on
	 * one side and null on the other differs, two nulls count as equal, and set strings are
	 * compared with String.equals. Example: model "A" against model null returns false inside the
	 * model block, and osMajor is never examined.
	 */
	public boolean isEqualTo(ExtendedInfo object) {
		if (object == null) {
			return false;
		}

		boolean this_present_deviceClassMajor = this.deviceClassMajor != null;
		boolean that_present_deviceClassMajor = object.deviceClassMajor != null;
		if (this_present_deviceClassMajor || that_present_deviceClassMajor) {
			if (!(this_present_deviceClassMajor && that_present_deviceClassMajor)) {
				return false;
			}
			if (!this.deviceClassMajor.equals(object.deviceClassMajor)) {
				return false;
			}
		}

		boolean this_present_deviceClassMinor = this.deviceClassMinor != null;
		boolean that_present_deviceClassMinor = object.deviceClassMinor != null;
		if (this_present_deviceClassMinor || that_present_deviceClassMinor) {
			if (!(this_present_deviceClassMinor && that_present_deviceClassMinor)) {
				return false;
			}
			if (!this.deviceClassMinor.equals(object.deviceClassMinor)) {
				return false;
			}
		}

		boolean this_present_manufacturer = this.manufacturer != null;
		boolean that_present_manufacturer = object.manufacturer != null;
		if (this_present_manufacturer || that_present_manufacturer) {
			if (!(this_present_manufacturer && that_present_manufacturer)) {
				return false;
			}
			if (!this.manufacturer.equals(object.manufacturer)) {
				return false;
			}
		}

		boolean this_present_model = this.model != null;
		boolean that_present_model = object.model != null;
		if (this_present_model || that_present_model) {
			if (!(this_present_model && that_present_model)) {
				return false;
			}
			if (!this.model.equals(object.model)) {
				return false;
			}
		}

		boolean this_present_osMajor = this.osMajor != null;
		boolean that_present_osMajor = object.osMajor != null;
		if (this_present_osMajor || that_present_osMajor) {
			if (!(this_present_osMajor && that_present_osMajor)) {
				return false;
			}
			if (!this.osMajor.equals(object.osMajor)) {
				return false;
			}
		}

		boolean this_present_osMinor = this.osMinor != null;
		boolean that_present_osMinor = object.osMinor != null;
		if (this_present_osMinor || that_present_osMinor) {
			if (!(this_present_osMinor && that_present_osMinor)) {
				return false;
			}
			if (!this.osMinor.equals(object.osMinor)) {
				return false;
			}
		}

		boolean this_present_capabilities = this.capabilities != null;
		boolean that_present_capabilities = object.capabilities != null;
		if (this_present_capabilities || that_present_capabilities) {
			if (!(this_present_capabilities && that_present_capabilities)) {
				return false;
			}
			// Nested capabilities are compared by CapabilityInfo.isEqualTo rather than by
			// reference.
			if (!this.capabilities.isEqualTo(object.capabilities)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes each non-null field in id order 1 to 7, with capabilities encoding itself inside its
	 * field, and then ends with a STOP field so that a reader's field loop terminates.
	 */
	public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
		oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("ExtendedInfo"));
		if (this.deviceClassMajor != null) {
			oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD);
			oprot.writeString(this.deviceClassMajor);
			oprot.writeFieldEnd();
		}
		if (this.deviceClassMinor != null) {
			oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD);
			oprot.writeString(this.deviceClassMinor);
			oprot.writeFieldEnd();
		}
		if (this.manufacturer != null) {
			oprot.writeFieldBegin(MANUFACTURER_FIELD);
			oprot.writeString(this.manufacturer);
			oprot.writeFieldEnd();
		}
		if (this.model != null) {
			oprot.writeFieldBegin(MODEL_FIELD);
			oprot.writeString(this.model);
			oprot.writeFieldEnd();
		}
		if (this.osMajor != null) {
			oprot.writeFieldBegin(OS_MAJOR_FIELD);
			oprot.writeString(this.osMajor);
			oprot.writeFieldEnd();
		}
		if (this.osMinor != null) {
			oprot.writeFieldBegin(OS_MINOR_FIELD);
			oprot.writeString(this.osMinor);
			oprot.writeFieldEnd();
		}
		if (this.capabilities != null) {
			oprot.writeFieldBegin(CAPABILITIES_FIELD);
			this.capabilities.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Any argument that is not an ExtendedInfo returns false; ExtendedInfo arguments are compared
	 * through isEqualTo.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof ExtendedInfo)
			return isEqualTo((ExtendedInfo) object);
		return false;
	}

	/**
	 * Appends a presence flag before each value. For the string fields, this means objects that
	 * isEqualTo calls equal, with the same nulls and the same strings, feed HashCodeBuilder
	 * identical input, while a null field and a set field always contribute different input.
	 */
	@Override
	public int hashCode() {
		org.apache.commons.lang3.builder.HashCodeBuilder hash = new org.apache.commons.lang3.builder.HashCodeBuilder();

		boolean present_deviceClassMajor = this.deviceClassMajor != null;
		hash.append(present_deviceClassMajor);
		if (present_deviceClassMajor) {
			hash.append(this.deviceClassMajor);
		}

		boolean present_deviceClassMinor = this.deviceClassMinor != null;
		hash.append(present_deviceClassMinor);
		if (present_deviceClassMinor) {
			hash.append(this.deviceClassMinor);
		}

		boolean present_manufacturer = this.manufacturer != null;
		hash.append(present_manufacturer);
		if (present_manufacturer) {
			hash.append(this.manufacturer);
		}

		boolean present_model = this.model != null;
		hash.append(present_model);
		if (present_model) {
			hash.append(this.model);
		}

		boolean present_osMajor = this.osMajor != null;
		hash.append(present_osMajor);
		if (present_osMajor) {
			hash.append(this.osMajor);
		}

		boolean present_osMinor = this.osMinor != null;
		hash.append(present_osMinor);
		if (present_osMinor) {
			hash.append(this.osMinor);
		}

		boolean present_capabilities = this.capabilities != null;
		hash.append(present_capabilities);
		if (present_capabilities) {
			hash.append(this.capabilities);
		}

		return hash.toHashCode();
	}

	/**
	 * Every string field appears, shown as null when unset, but the capabilities segment is added
	 * only when it is present. Example: new ExtendedInfo("phone", null, "M", "X1", "14", "2")
	 * prints ExtendedInfo(deviceClassMajor:phone, deviceClassMinor:null, manufacturer:M, model:X1,
	 * OSMajor:14, OSMinor:2).
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer("ExtendedInfo(");

		result.append("deviceClassMajor:");
		if (this.deviceClassMajor == null) {
			result.append("null");
		} else {
			result.append(this.deviceClassMajor);
		}

		result.append(", ");
		result.append("deviceClassMinor:");
		if (this.deviceClassMinor == null) {
			result.append("null");
		} else {
			result.append(this.deviceClassMinor);
		}

		result.append(", ");
		result.append("manufacturer:");
		if (this.manufacturer == null) {
			result.append("null");
		} else {
			result.append(this.manufacturer);
		}

		result.append(", ");
		result.append("model:");
		if (this.model == null) {
			result.append("null");
		} else {
			result.append(this.model);
		}

		result.append(", ");
		result.append("OSMajor:");
		if (this.osMajor == null) {
			result.append("null");
		} else {
			result.append(this.osMajor);
		}

		result.append(", ");
		result.append("OSMinor:");
		if (this.osMinor == null) {
			result.append("null");
		} else {
			result.append(this.osMinor);
		}

		if ((this.capabilities != null)) {
			result.append(", ");
			result.append("capabilities:");
			if (this.capabilities == null) {
				result.append("null");
			} else {
				result.append(this.capabilities);
			}
		}

		result.append(")");

		return result.toString();

	}

	/**
	 * Sets the six string fields; capabilities stays null until it is assigned directly.
	 */
	public ExtendedInfo(String deviceClassMajor, String deviceClassMinor,
			String manufacturer, String model, String OSMajor, String OSMinor) {
		this();
		this.deviceClassMajor = deviceClassMajor;
		this.deviceClassMinor = deviceClassMinor;
		this.manufacturer = manufacturer;
		this.model = model;
		this.osMajor = OSMajor;
		this.osMinor = OSMinor;
	}

	/**
	 * Copies every set field from object. Strings are shared as immutable values, while
	 * capabilities is rebuilt through the CapabilityInfo copy constructor, so the copy does not
	 * hold the source's instance. A null object throws NullPointerException at the first field
	 * access.
	 */
	public ExtendedInfo(ExtendedInfo object) {
		if (object.deviceClassMajor != null) {
			this.deviceClassMajor = object.deviceClassMajor;
		}
		if (object.deviceClassMinor != null) {
			this.deviceClassMinor = object.deviceClassMinor;
		}
		if (object.manufacturer != null) {
			this.manufacturer = object.manufacturer;
		}
		if (object.model != null) {
			this.model = object.model;
		}
		if (object.osMajor != null) {
			this.osMajor = object.osMajor;
		}
		if (object.osMinor != null) {
			this.osMinor = object.osMinor;
		}
		if (object.capabilities != null) {
			this.capabilities = new CapabilityInfo(object.capabilities);
		}
	}

	/**
	 * Reads fields until STOP and assigns by id only when the wire type matches. Unknown ids and
	 * mistyped fields are skipped whole. Fields absent from the stream keep their current values,
	 * so reading into a populated object merges rather than resets.
	 */
	public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
		org.apache.thrift.protocol.TField __field;
		iprot.readStructBegin();
		while (true) {
			__field = iprot.readFieldBegin();
			if (__field.type == 0) {
				break;
			}

			switch (__field.id) {
			case 1:
				if (__field.type == 11) {
					deviceClassMajor = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 2:
				if (__field.type == 11) {
					deviceClassMinor = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 3:
				if (__field.type == 11) {
					manufacturer = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 4:
				if (__field.type == 11) {
					model = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 5:
				if (__field.type == 11) {
					osMajor = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 6:
				if (__field.type == 11) {
					osMinor = iprot.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			case 7:
				if (__field.type == 12) {
					// A fresh CapabilityInfo replaces any existing one before decoding into it.
					capabilities = new CapabilityInfo();
					capabilities.read(iprot);
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				}
				break;
			default:
				org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
				break;
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
}
