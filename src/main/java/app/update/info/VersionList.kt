/*
 * Holds the version codes that Gson reads from the JSON key "vercs" and renders them for debug
 * output.
 */
package app.update.info

import com.google.gson.annotations.SerializedName

class VersionList {

  @SerializedName("vercs")
  val versions = arrayListOf<Long>()

  override fun toString(): String {
    val builder = StringBuilder()
    builder.append("{")
    builder.append("max_verc=${0} \n")
    builder.append("min_verc=${0} \n")
    builder.append("[")
    // The codes are joined with commas, so [3, 5] becomes "[3,5]".
    versions.forEach {
      builder.append("$it,")
    }
    // drop the trailing comma
    if (versions.isNotEmpty()) {
      builder.deleteCharAt(builder.lastIndex)
    }
    builder.append("]")
    return builder.append("}").toString()
  }

}
