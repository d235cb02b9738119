/*
 * Holds a request that carries a configuration path and its content as two proto3 strings, and
 * converts it to and from protobuf bytes and Android parcels. The companion ADAPTER does all size,
 * encode and decode work, and CREATOR parcels instances through that same adapter. The equals,
 * hashCode and copy methods all treat the retained unknown-field bytes as part of the value. Empty
 * strings are the default and are never written, so an empty field and an absent field decode the
 * same way.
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

class ParseOutboundsRequest(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "configPath",
    schemaIndex = 0,
  )
  val config_path: String = "",
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "configContent",
    schemaIndex = 1,
  )
  val config_content: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<ParseOutboundsRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so instances can only be built with the constructor or with copy.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Two requests are equal only when both strings and the retained unknown-field bytes match, so a
   * decoded message that carried extra tags differs from one built directly with the same strings.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ParseOutboundsRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (config_path != other.config_path) return false
    if (config_content != other.config_content) return false
    return true
  }

  /**
   * The hash is cached in the base class field, which starts at 0; if the computed hash is itself
   * 0, it is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + config_path.hashCode()
      result = result * 37 + config_content.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Both strings pass through sanitize before they are joined, and unknown fields are left out of
   * the text.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """config_path=${sanitize(config_path)}"""
    result += """config_content=${sanitize(config_content)}"""
    return result.joinToString(prefix = "ParseOutboundsRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Returns a new instance; unknownFields carries over unless it is replaced, and redact relies on
   * that to drop it.
   */
  fun copy(
    config_path: String = this.config_path,
    config_content: String = this.config_content,
    unknownFields: ByteString = this.unknownFields,
  ): ParseOutboundsRequest = ParseOutboundsRequest(config_path, config_content, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ParseOutboundsRequest> = object : ProtoAdapter<ParseOutboundsRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ParseOutboundsRequest::class, 
      "type.googleapis.com/hcore.ParseOutboundsRequest",
      Syntax.PROTO_3, 
      null, 
      "v2/hcore/hcore.proto"
    ) {
      // Must agree byte for byte with both encode methods: an empty string adds nothing, and a
      // non-empty one costs a tag, a length prefix and its UTF-8 bytes, so config_path "ab" adds 1
      // + 1 + 2 = 4.
      override fun encodedSize(value: ParseOutboundsRequest): Int {
        var size = value.unknownFields.size
        if (value.config_path != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_path)
        if (value.config_content != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.config_content)
        return size
      }

      // Writes fields in ascending tag order, then appends the unknown fields verbatim, so tags
      // this class does not know survive a decode and re-encode.
      override fun encode(writer: ProtoWriter, value: ParseOutboundsRequest) {
        if (value.config_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_path)
        if (value.config_content != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.config_content)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer prepends, so the calls run in the opposite order (unknown fields, then
      // tag 2, then tag 1) to give the same bytes as the forward encoder.
      override fun encode(writer: ReverseProtoWriter, value: ParseOutboundsRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.config_content != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.config_content)
        if (value.config_path != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_path)
      }

      // Starts from the empty-string defaults; if a tag appears more than once, the last value
      // wins, and forEachTag keeps any other tag as raw bytes in unknownFields.
      override fun decode(reader: ProtoReader): ParseOutboundsRequest {
        var config_path = ""
        var config_content = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> config_path = ProtoAdapter.STRING.decode(reader)
            2 -> config_content = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ParseOutboundsRequest(
          config_path = config_path,
          config_content = config_content,
          unknownFields = unknownFields
        )
      }

      // Redaction only discards unknown fields; both strings, including config_content, are kept
      // as they are.
      override fun redact(value: ParseOutboundsRequest): ParseOutboundsRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Parcels are written and read through ADAPTER, so a parcel carries the protobuf encoding of
    // the request.
    @JvmField
    val CREATOR: Parcelable.Creator<ParseOutboundsRequest> = AndroidMessage.newCreator(ADAPTER)

    private const val serialVersionUID: Long = 0L
  }
}
