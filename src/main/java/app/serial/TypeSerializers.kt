/*
 * Builds a lookup from Kotlin classes to kotlinx.serialization serializers for primitives, their
 * arrays, unsigned types, Unit, Duration and Uuid. The map is filled once, when the object is
 * first accessed, and buildMap returns it read-only. Callers look up a KClass and get its
 * serializer, or null when the class is not present.
 */
package app.serial

import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.LongArraySerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.ShortArraySerializer
import kotlinx.serialization.builtins.UByteArraySerializer
import kotlinx.serialization.builtins.UIntArraySerializer
import kotlinx.serialization.builtins.ULongArraySerializer
import kotlinx.serialization.builtins.UShortArraySerializer
import kotlinx.serialization.builtins.serializer
import kotlin.time.Duration
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Opt-in is required because Uuid is experimental in the standard library.
 */
@OptIn(ExperimentalUuidApi::class)
object TypeSerializers {
    /**
     * Keys are KClass values, so a second assignment to the same class would replace the first;
     * each class here appears once.
     */
    val serializers = buildMap {
        this[String::class] = String.serializer()
        this[Char::class] = Char.serializer()
        this[CharArray::class] = CharArraySerializer()
        this[Double::class] = Double.serializer()
        this[DoubleArray::class] = DoubleArraySerializer()
        this[Float::class] = Float.serializer()
        this[FloatArray::class] = FloatArraySerializer()
        this[Long::class] = Long.serializer()
        this[LongArray::class] = LongArraySerializer()
        this[ULong::class] = ULong.serializer()
        this[Int::class] = Int.serializer()
        this[IntArray::class] = IntArraySerializer()
        this[UInt::class] = UInt.serializer()
        this[Short::class] = Short.serializer()
        this[ShortArray::class] = ShortArraySerializer()
        this[UShort::class] = UShort.serializer()
        this[Byte::class] = Byte.serializer()
        this[ByteArray::class] = ByteArraySerializer()
        this[UByte::class] = UByte.serializer()
        this[Boolean::class] = Boolean.serializer()
        this[BooleanArray::class] = BooleanArraySerializer()
        this[Unit::class] = Unit.serializer()
        // java.lang.Void has no instances, so it maps to NothingSerializer, which has no values to
        // encode.
        this[Void::class] = NothingSerializer()
        // The following types may be missing at runtime; skip them then.
        try {
            // Only these two errors are caught; any other failure still propagates and aborts
            // initialization of the object. A skipped entry is simply absent from the map.
            this[Duration::class] = Duration.serializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            this[ULongArray::class] = ULongArraySerializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            this[UIntArray::class] = UIntArraySerializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            this[UShortArray::class] = UShortArraySerializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            this[UByteArray::class] = UByteArraySerializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            // Last optional entry; the finished map holds the 23 unconditional entries plus up to
            // six optional ones.
            this[Uuid::class] = Uuid.serializer()
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
    }
}
