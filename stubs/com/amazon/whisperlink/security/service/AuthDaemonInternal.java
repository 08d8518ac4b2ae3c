package com.amazon.whisperlink.security.service;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Stand-in for the WhisperLink core's AuthDaemonInternal service interface (Amazon's SDK is not
 * served): the device's authentication daemon, which holds the key data, serial number and device
 * type that it learned for each remote device. The daemon itself is part of the device's platform
 * and is not rebuilt; this is its Thrift client, called members only (app/platform/DiscoveryManagerImpl):
 * each call sends the device uuid and reads back one string.
 */
public class AuthDaemonInternal {

    public interface Iface {
        String getKeyDataFor(String uuid) throws TException;

        String getDeviceSerialNumberFor(String uuid) throws TException;

        String getDeviceTypeFor(String uuid) throws TException;
    }

    public static class Client extends org.apache.thrift.TServiceClient implements Iface {

        public static class Factory implements org.apache.thrift.TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        private int seqid;

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public String getKeyDataFor(String uuid) throws TException {
            return call("getKeyDataFor", uuid);
        }

        @Override
        public String getDeviceSerialNumberFor(String uuid) throws TException {
            return call("getDeviceSerialNumberFor", uuid);
        }

        @Override
        public String getDeviceTypeFor(String uuid) throws TException {
            return call("getDeviceTypeFor", uuid);
        }

        /** Sends method(uuid) and returns the result's string (field 0). */
        private String call(String method, String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid));
            oprot_.writeStructBegin(new TStruct(method + "_args"));
            if (uuid != null) {
                oprot_.writeFieldBegin(new TField("uuid", TType.STRING, (short) 1));
                oprot_.writeString(uuid);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            TMessage reply = iprot_.readMessageBegin();
            if (reply.type == TMessageType.EXCEPTION) {
                TApplicationException error = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw error;
            }
            String result = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRING) {
                    result = iprot_.readString();
                } else {
                    TProtocolUtil.skip(iprot_, field.type);
                }
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
            if (result == null) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
            }
            return result;
        }
    }
}
