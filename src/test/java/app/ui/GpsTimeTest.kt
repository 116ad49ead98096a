package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class GpsTimeTest {

    private fun assertBothWays(week: Int, seconds: Int, utc: String) {
        assertEquals("$utc GMT+00:00", GpsTime(week, seconds).toString())
        val format = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        format.parse(utc)
        val back = GpsTime(format.calendar)
        assertEquals(week, back.week)
        assertEquals(seconds.toDouble(), back.seconds, 0.0)
    }

    @Test
    fun convertsBothWaysWithTheLeapSecondTable() {
        // Week 2000 starts 18 leap seconds after 2018-05-05 23:59:42 UTC.
        assertBothWays(2000, 0, "2018-May-05 23:59:42")
    }

    @Test
    fun leapSecondAtTheEndOf2016() {
        // 2016-12-31 23:59:59 UTC is the last moment with 17 leap seconds; 2017 starts with 18.
        assertBothWays(1930, 16, "2016-Dec-31 23:59:59")
        assertBothWays(1930, 18, "2017-Jan-01 00:00:00")
        assertBothWays(1930, 15, "2016-Dec-31 23:59:58")
    }

    @Test
    fun noLeapSecondsBeforeTheFirstOne() {
        assertBothWays(0, 0, "1980-Jan-06 00:00:00")
        // 1981-06-30 23:59:59 UTC is the first leap; up to it GPS and UTC agree.
        assertBothWays(77, 259199, "1981-Jun-30 23:59:59")
        assertBothWays(77, 259201, "1981-Jul-01 00:00:00")
    }
}
