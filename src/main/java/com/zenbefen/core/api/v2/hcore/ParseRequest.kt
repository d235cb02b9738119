/*
 * Holds a parse request of four proto3 fields (content, config_path, temp_path and a debug flag),
 * and converts it to and from protobuf bytes and Android parcels. The companion ADAPTER performs
 * every size, encode and decode step, and CREATOR parcels instances through that adapter. The
 * equals, hashCode and copy methods include the retained unknown-field bytes. Default values
 * (empty strings and false) are never written, so a request with all defaults and no unknown
 * fields encodes to zero bytes.
 */
package com.zenbefen.core.api.v2.hcore

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ParseRequest(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val content: String = "",
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "configPath",
    schemaIndex = 1,
  )
  val config_path: String = "",
  @WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "tempPath",
    schemaIndex = 2,
  )
  val temp_path: String = "",
  @WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val debug: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<ParseRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; build instances with the constructor or with copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Compares the unknown-field bytes first, then each of the four fields, so two requests that
   * differ only in unrecognised tags are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ParseRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (content != other.content) return false
    if (config_path != other.config_path) return false
    if (temp_path != other.temp_path) return false
    if (debug != other.debug) return false
    return true
  }

  /**
   * Folds the unknown fields and each field into the hash with multiplier 37 and caches the result
   * in the base class; a result of 0 counts as not cached and is recomputed on each call.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + content.hashCode()
      result = result * 37 + config_path.hashCode()
      result = result * 37 + temp_path.hashCode()
      result = result * 37 + debug.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Strings go through sanitize while debug is printed as is, and unknown fields are not shown.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """content=${sanitize(content)}"""
    result += """config_path=${sanitize(config_path)}"""
    result += """temp_path=${sanitize(temp_path)}"""
    result += """debug=$debug"""
    return result.joinToString(prefix = "ParseRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Each argument defaults to the current value, so callers change only the fields they name;
   * redact relies on this to replace just unknownFields.
   */
  fun copy(
    content: String = this.content,
    config_path: String = this.config_path,
    temp_path: String = this.temp_path,
    debug: Boolean = this.debug,
    unknownFields: ByteString = this.unknownFields,
  ): ParseRequest = ParseRequest(content, config_path, temp_path, debug, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ParseRequest> = object : ProtoAdapter<ParseRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ParseRequest::class, 
      "type.googleapis.com/hcore.ParseRequest",
      Syntax.PROTO_3, 
      null, 
      "v2/hcore/hcore.proto"
    ) {
      // Has to match the bytes the encoders emit. Default values add nothing, and a string costs a
      // tag, a length prefix and its UTF-8 bytes. Setting debug to true costs a one-byte tag plus
      // a one-byte value. So content "abc" with debug true gives 5 + 2 = 7 bytes, plus any unknown
      // bytes.
      override fun encodedSize(value: ParseRequest): Int {
        var size = value.unknownFields.size
        if (value.content != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
        if (value.config_path != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.config_path)
        if (value.temp_path != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.temp_path)
        if (value.debug != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.debug)
        return size
      }

      // Fields go out in tag order 1 to 4, followed by the unrecognised bytes exactly as they were
      // read, which keeps unknown tags across a round trip.
      override fun encode(writer: ProtoWriter, value: ParseRequest) {
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content)
        if (value.config_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.config_path)
        if (value.temp_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.temp_path)
        if (value.debug != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.debug)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its output back to front, so the fields are written from last to
      // first, with unknown fields first, to yield the same byte order as the forward encoder.
      override fun encode(writer: ReverseProtoWriter, value: ParseRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.debug != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.debug)
        if (value.temp_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.temp_path)
        if (value.config_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.config_path)
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content)
      }

      // Every field starts at its default, so a missing tag leaves content, config_path and
      // temp_path empty and debug false. A repeated tag keeps its last value, and forEachTag
      // collects unknown tags into unknownFields.
      override fun decode(reader: ProtoReader): ParseRequest {
        var content = ""
        var config_path = ""
        var temp_path = ""
        var debug = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> content = ProtoAdapter.STRING.decode(reader)
            2 -> config_path = ProtoAdapter.STRING.decode(reader)
            3 -> temp_path = ProtoAdapter.STRING.decode(reader)
            4 -> debug = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ParseRequest(
          content = content,
          config_path = config_path,
          temp_path = temp_path,
          debug = debug,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are removed; content and both paths keep their values.
      override fun redact(value: ParseRequest): ParseRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Parcelling reuses ADAPTER, so a parcel carries the protobuf encoding of the request.
    @JvmField
    val CREATOR: Parcelable.Creator<ParseRequest> = AndroidMessage.newCreator(ADAPTER)

    private const val serialVersionUID: Long = 0L
  }
}
