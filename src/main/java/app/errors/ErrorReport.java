/*
 * Holds one error record made of a timestamp, a required context string and an optional
 * ErrorSource, and hands reading and writing to a scheme looked up from a static factory map. A
 * static initializer builds the field descriptors, registers both scheme factories and builds a
 * per-field metadata map keyed by the Field enum, which it registers. Both read and write fetch
 * the factory stored under Bits.class. Whether ts was assigned is tracked separately in issetBits.
 */
package app.errors;

import com.lorvolin.mprepubreader.widgets.nomal.TaggedText;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ErrorReport implements Serializable, Cloneable, StructBase<ErrorReport, ErrorReport.Field> {
    static final FieldDesc tsField;
    static final FieldDesc contextField;
    static final FieldDesc sourceField;
    private static final HashMap schemes = new HashMap();
    // bit 0 records whether ts has been set
    private byte issetBits = 0;
    /**
     * SOURCE is the only optional field, matching toString, which prints it only when it is
     * non-null.
     */
    private Field[] optionals = {Field.SOURCE};
    public static final Map metaDataMap;
    public long ts;
    public String context;
    public ErrorSource source;

    /**
     * Assigning the public ts field directly does not touch issetBits, so this must be called
     * after setting ts for isTsSet to report true.
     */
    public final void markTsSet() {
        this.issetBits = Bits.setBit(this.issetBits, 0, true);
    }

    public final boolean isTsSet() {
        return Bits.isSet(this.issetBits, 0);
    }

    /**
     * Only context is checked, so a report with ts never marked and source null still passes.
     */
    public final void validate() throws RequiredFieldException {
        if (this.context == null) {
            throw new RequiredFieldException("Required field 'context' was not present! Struct: " + this.toString());
        }
    }

    /**
     * The scheme fills this object's fields from the protocol; the factory stored under
     * TupleTag.class is not used here.
     */
    @Override
    public final void read(Protocol protocol) throws ProtocolException {
        ((SchemeFactory)schemes.get(Bits.class)).getScheme().read(protocol, this);
    }

    @Override
    public final String toString() {
        // Example: ts=5, context "x" and source null give Error(ts:5, context:x); a non-null
        // source adds ", source:" and its enum name.
        StringBuilder builder = new StringBuilder("Error(");
        builder.append("ts:");
        builder.append(this.ts);
        builder.append(", ");
        builder.append("context:");
        if(this.context == null) {
            builder.append("null");
        } else {
            builder.append(this.context);
        }

        if(this.source != null) {
            builder.append(", ");
            builder.append("source:");
            if(this.source == null) {
                builder.append("null");
            } else {
                builder.append(this.source);
            }
        }

        builder.append(")");
        return builder.toString();
    }

    /**
     * Mirrors read, using the same factory key so both directions share one scheme.
     */
    @Override
    public final void write(Protocol protocol) throws ProtocolException {
        ((SchemeFactory) schemes.get(Bits.class)).getScheme().write(protocol, this);
    }

    static {
        // struct descriptor is constructed but not kept
        new TaggedText("Error", 2);
        // The ids 1 to 3 match the ids carried by the Field constants.
        tsField = new FieldDesc("ts", (byte)10, (short)1);
        contextField = new FieldDesc("context", (byte)11, (short)2);
        sourceField = new FieldDesc("source", (byte)8, (short)3);
        schemes.put(Bits.class, new StructSchemeFactory(12, (SchemeType)null));
        schemes.put(TupleTag.class, new StructSchemeFactory(13, (SchemeType)null));
        EnumMap map = new EnumMap(ErrorReport.Field.class);
        map.put(ErrorReport.Field.TS, new FieldMetaData("ts", (byte)1, new FieldValueMetaData((byte)10, false)));
        map.put(ErrorReport.Field.CONTEXT, new FieldMetaData("context", (byte)1, new FieldValueMetaData((byte)11, false)));
        map.put(ErrorReport.Field.SOURCE, new FieldMetaData("source", (byte)2, new StructMetaData(ErrorSource.class)));
        // The map is wrapped as read-only before being published and registered, so the shared
        // metadata cannot be changed through metaDataMap.
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.register(ErrorReport.class, metaDataMap);
    }

    /**
     * Pairs each field's numeric id with its name; getId exposes the id.
     */
    public enum Field implements FieldId {
        TS((short)1, "ts"),
        CONTEXT((short)2, "context"),
        SOURCE((short)3, "source");

        private static final HashMap byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        private Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getId() {
            return this.thriftId;
        }

        static {
            // Runs after every constant exists and maps each field name to its constant.
            Iterator iterator = EnumSet.allOf(ErrorReport.Field.class).iterator();

            while(iterator.hasNext()) {
                ErrorReport.Field field = (ErrorReport.Field)iterator.next();
                byName.put(field.fieldName, field);
            }

        }
    }
}
