/*
 * Converts between Date, epoch-millisecond Long and formatted String, building a new
 * SimpleDateFormat from the caller's pattern on every call. LongToDate formats and then reparses,
 * so it keeps only the fields its pattern holds. StringToLong catches ParseException and returns
 * -1; StringToDate and LongToDate let it propagate.
 */
package com.vallerix.proj.tools

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {
    fun DateToString(date: Date, formatType: String): String {
        val format = SimpleDateFormat(formatType)
        return format.format(date)
    }

    fun DateToLong(date: Date): Long {
        return date.time
    }

    // long类型转换为String类型
    // time要转换的long类型的时间
    // formatType要转换的string类型的时间格式
    fun LongToString(time: Long, formatType: String): String {
        val format = SimpleDateFormat(formatType)
        return format.format(Date(time))
    }

    @Throws(ParseException::class)
    fun LongToDate(currentTime: Long, formatType: String): Date? {
        val dateOld = Date(currentTime) // 根据long类型的毫秒数声明一个date类型的时间
        // With pattern "yyyy-MM-dd", the time of day is dropped here, so the returned Date is
        // midnight of that day in the default time zone.
        val sDateTime = DateToString(dateOld, formatType) // 把date类型的时间转换为string
        return StringToDate(sDateTime, formatType) // 把String类型转换为Date类型
    }

    fun StringToLong(strTime: String, formatType: String): Long {
        val format = SimpleDateFormat(formatType)
        try {
            return format.parse(strTime).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Reached only after a parse failure, once the stack trace has been printed.
        return -1
    }

    @Throws(ParseException::class)
    fun StringToDate(strTime: String, formatType: String): Date? {
        val formatter = SimpleDateFormat(formatType)
        return formatter.parse(strTime)
    }
}
