/*
 * Converts service endpoints to and from a flat JSON object with one member per codec. Each
 * FieldCodec owns a JSON member name, reads that member's value into an EndpointBuilder, and
 * writes it from a ServiceEndpointImpl; CODECS maps the names to the codecs. deserialize walks the
 * object's members and hands each to its codec by name, then builds a ServiceEndpointImpl from the
 * builder. serialize writes every codec's member, and only for ServiceEndpointImpl instances.
 */
package endpoint.json;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.amazon.whisperplay.ServiceEndpoint;

import endpoint.json.ServiceEndpointImpl.EndpointBuilder;
import app.link.core.serialization.endpoint.EndpointSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts ServiceEndpointImpl instances into JSON
 * and vise versa.
 */
public class EndpointJsonSerializer implements EndpointSerializer {

    /**
     * A Codec singleton for a serialized member.
     */
    public interface FieldCodec {
        /**
         * Must consume exactly the one value that follows the member name, or the reader loses its
         * place for the next member.
         */
        void read(JsonReader reader, EndpointBuilder endpoint) throws IOException;
        /**
         * Writes both the member name and its value.
         */
        void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException;
        /**
         * Used as the key in CODECS, so it must equal the name the codec writes for deserialize to
         * find the codec again.
         */
        String getName();
    }

    public static class UuidCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            endpoint.uuid = reader.nextString();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("uuid").value(endpoint.uuid);
        }

        @Override
        public String getName() {
            return "uuid";
        }
    }

    public static class SidCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            endpoint.serviceId = reader.nextString();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("sid").value(endpoint.serviceId);
        }

        @Override
        public String getName() {
            return "sid";
        }
    }

    public static class AccessLevelCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            endpoint.accessLevel = reader.nextInt();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("accessLevel").value(endpoint.accessLevel);
        }

        @Override
        public String getName() {
            return "accessLevel";
        }
    }

    public static class SecurityCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            endpoint.security = reader.nextInt();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("security").value(endpoint.security);
        }

        @Override
        public String getName() {
            return "security";
        }
    }

    public static class FlagsCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            endpoint.flags = reader.nextInt();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("flags").value(endpoint.flags);
        }

        @Override
        public String getName() {
            return "flags";
        }
    }

    public static class VersionCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            // The int is narrowed to short, keeping the low 16 bits: 70000 becomes 4464 (70000 -
            // 65536).
            endpoint.version = (short)reader.nextInt();
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name("version").value(endpoint.version);
        }

        @Override
        public String getName() {
            return "version";
        }
    }

    public static class AppDataCodec implements FieldCodec {
        @Override
        public void read(JsonReader reader, EndpointBuilder endpoint) throws IOException {
            String appData = null;

            // A JSON null has to be consumed with nextNull, since nextString does not accept it;
            // null is then stored as the value.
            if(reader.peek().equals(JsonToken.NULL)) {
                reader.nextNull();
            } else {
                appData = reader.nextString();
            }

            // The value is stored in extras under the key appData, while the JSON member is named
            // appdata.
            endpoint.extras.put("appData", appData);
        }

        @Override
        public void write(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            // The value is read from extendedInfo under appData and written under the lowercase
            // name appdata, which matches getName.
            writer.name("appdata").value(endpoint.extendedInfo.getValue("appData"));
        }

        @Override
        public String getName() {
            return "appdata";
        }
    }

    public static final Map<String, FieldCodec> CODECS;

    static {
        // Supporting another member means adding its codec here; a duplicate name would replace
        // the earlier codec in the map.
        FieldCodec[] codecs = new FieldCodec[] {
            new UuidCodec(),
            new SidCodec(),
            new AccessLevelCodec(),
            new SecurityCodec(),
            new FlagsCodec(),
            new VersionCodec(),
            new AppDataCodec()
        };

        Map<String, FieldCodec> fields = new HashMap<String, FieldCodec>();
        for(FieldCodec cod : codecs) {
            fields.put(cod.getName(), cod);
        }

        // Wrapped read-only so the shared static table cannot be changed at run time.
        CODECS = Collections.unmodifiableMap(fields);
    }

    @Override
    public ServiceEndpoint deserialize(String json) throws IOException {
        EndpointBuilder builder = new EndpointBuilder();
        JsonReader reader = new JsonReader(new StringReader(json));
        // The input must be a single JSON object whose members are all read in the loop below.
        reader.beginObject();

        // Members may arrive in any order, and a member repeated later overwrites the builder
        // field set earlier.
        while(reader.hasNext()) {
            String name = reader.nextName();
            FieldCodec codec = CODECS.get(name);
            codec.read(reader, builder);
        }

        reader.close();
        // Members missing from the JSON leave the builder fields as EndpointBuilder sets them.
        return new ServiceEndpointImpl(builder);
    }

    @Override
    public String serialize(ServiceEndpoint endpoint) throws IOException  {
        StringWriter skeleton = new StringWriter();
        JsonWriter writer = new JsonWriter(skeleton);

        if(endpoint instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl impl = (ServiceEndpointImpl)endpoint;

            writer.beginObject();
            // Output order follows the HashMap's iteration, not the array order in the static
            // block, so a reader must not depend on member order.
            for(FieldCodec codec : CODECS.values()) {
                codec.write(impl, writer);
            }
            writer.endObject();
        } else {
            // Other ServiceEndpoint types are refused because the codecs read ServiceEndpointImpl
            // fields directly.
            throw new IOException("No mechanism to serialize non ServiceEndpointImpl objects");
        }

        writer.close();
        // After the JsonWriter is closed, the StringWriter holds the finished object.
        return skeleton.toString();
    }
}
