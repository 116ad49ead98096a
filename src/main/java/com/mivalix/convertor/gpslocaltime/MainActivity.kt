/*
 * Converts between GPS week/seconds-of-week and a local date, time and UTC offset on one screen,
 * and keeps its ads and consent flow running alongside. The TextViews for week, seconds, date,
 * time and zone are the shared state: the picker dialogs and the convert buttons parse their text,
 * compute a new value, and write formatted text back. onCreate builds the starting calendar,
 * either now in the saved zone or from the values onPause stored in the view model, then hands it
 * to the two setup methods that create the dialogs and click handlers. Zones are shown with a
 * "UTC" prefix but swapped to "GMT" before every TimeZone lookup or preference write.
 */
package com.mivalix.convertor.gpslocaltime

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window.FEATURE_LEFT_ICON
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import app.ui.AdViewListener
import app.ui.DatePickerFragment
import app.ui.GpsTime
import app.ui.InterstitialAdListener
import app.ui.TimeWheelPickerDialog
import app.ui.NumberWheelPickerDialog
import app.ui.dialog.ConsentManager
import app.ui.dialog.SelectListDialog
import app.ui.dialog.StateViewModel
import com.mivalix.convertor.gpslocaltime.common.App
import app.ads.PrefsAdsHelper
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class MainActivity : AppCompatActivity(), DatePickerFragment.DateSetListener,
    NumberWheelPickerDialog.OnValueSetListener, TimeWheelPickerDialog.OnTimeSetListener,
    ConsentManager.ConsentStatusListener {
    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    private val defaultInt = 1
    /**
     * Used as the preference key for the selected zone; every get and put of that setting passes
     * this same constant, so they stay paired.
     */
    private val timeZonePrefKey = "GMT+00:00"
    /**
     * Captured at construction and used only as the owner of the picker dialogs, which are created
     * after onCreate has run.
     */
    private val context: Context = this
    private val datePickerFragment = DatePickerFragment()
    /**
     * The three lateinit dialogs are assigned in the setup methods, which also attach the click
     * handlers that show them, so no handler can reach an unassigned dialog.
     */
    private lateinit var weekDialog: NumberWheelPickerDialog
    private lateinit var secondsDialog: NumberWheelPickerDialog
    private lateinit var timeDialog: TimeWheelPickerDialog
    /**
     * Lazy, so the first findViewById runs in onCreate after setContentView; an earlier access
     * would find no view.
     */
    private val adView by lazy { findViewById<AdView>(R.id.mainAdView) }
    private val interstitialAd: InterstitialAdListener by lazy {
        InterstitialAdListener(this, getString(R.string.admob_unit_interstitial_id))
    }
    private val defaultInterstitialCount = 4
    private var interstitialCount = defaultInterstitialCount
    private val coordinatorLayout by lazy { findViewById<View>(R.id.coordinatorLayout) }
    private val consentHelper: ConsentManager by lazy { ConsentManager.getInstance(this) }
    /**
     * Guards initAds, which can be reached both from onCreate and from the consent callback.
     */
    private var adsInitialized = AtomicBoolean(false)
    private lateinit var stateRetainer: StateViewModel

    /**
     * Builds the zone list dialog once; onCreate reuses the same instance for every click on the
     * zone button.
     */
    private fun createTimeZoneDialog(): SelectListDialog {
        val dialogList = resources.getStringArray(R.array.FullTimezones).toList()

        val timeZoneDialog = SelectListDialog(
            this,
            dialogList.toTypedArray(),
            dialogList[14]
        )
        timeZoneDialog.setTitle("Choose a time zone")
        timeZoneDialog.setOnSelectListener(object : SelectListDialog.OnItemSelectedListener {
            override fun onSelect(item: String, position: Int, id: Int) {
                var tz = item
                // The selected text is looked up in the list again and replaced by that entry
                // before the offset is pulled out.
                val index = dialogList.indexOf(tz)
                tz = dialogList[index]
                // Entries look like "(UTC+01:00) Name"; keep only the offset part
                val matcher = Pattern.compile("\\((UTC[+-]\\d\\d:\\d\\d)\\) (.+)").matcher(tz)
                // For "(UTC+01:00) Name", group 1 is "UTC+01:00". An entry that does not match
                // gives an empty string, which is shown and saved as is.
                val newTimezone = if (matcher.find()) matcher.group(1) ?: "UTC+00:00" else ""
                onTimeZoneSelected(newTimezone)
            }
        })
        return timeZoneDialog
    }

    /**
     * Fills the week and seconds fields from cal and creates the two number wheels that edit them.
     * Called once from onCreate after setContentView.
     */
    private fun setupGpsWeekDialogs(cal: Calendar) {
        val gpsTime = GpsTime(cal)
        val weeks = gpsTime.week
        val secondsOfWeek = gpsTime.seconds
        // Zero-padded to the widths that onValueSet also uses: week 5 becomes "0005", and 7
        // seconds becomes "000007".
        val gpsWeekNumberStr = String.format("%04d", weeks)
        // Text shows the rounded seconds (345600.6 gives "345601"), while the dialog below starts
        // from the truncated toInt value; onSecondsButtonClick resets the dialog from the text
        // before showing it, so the text wins.
        val gpsWeekSecondsStr = String.format("%06d", Math.round(secondsOfWeek))
        // The last argument is the type code passed back through onValueSet; 1 marks the week
        // wheel and 2 the seconds wheel, and they must match the branches there.
        weekDialog = NumberWheelPickerDialog(this, 4, weeks, "GPS Week", 1)
        // The icon feature is requested here, before the dialog is shown, so the click handlers
        // can set the drawable after show().
        weekDialog.requestWindowFeature(FEATURE_LEFT_ICON)
        weekDialog.setTitle("GPS Week")
        weekDialog.setOnValueSetListener(this)

        val weekTextButton = findViewById<View>(R.id.weekButton)
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        weekTextView.text = gpsWeekNumberStr
        weekTextButton.setOnClickListener { onWeekButtonClick(it) }

        secondsDialog = NumberWheelPickerDialog(context, 6, secondsOfWeek.toInt(), "Seconds of Week", 2)
        secondsDialog.setTitle("Seconds of Week")
        secondsDialog.requestWindowFeature(FEATURE_LEFT_ICON)
        secondsDialog.setOnValueSetListener(this)

        val secondsOfWeekButton = findViewById<View>(R.id.secondsOfWeekButton)
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        secondsTextView.text = gpsWeekSecondsStr
        secondsOfWeekButton.setOnClickListener { onSecondsButtonClick(it) }
    }

    /**
     * Reopens the week wheel at the value currently displayed. The text is parsed back as an Int,
     * which works because it is only ever written by this class's numeric formats.
     */
    private fun onWeekButtonClick(weekTextButton: View) {
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        val weeks = weekTextView.text.toString().toInt()
        // A negative week gets an explanatory alert instead of the wheel.
        if (weeks >= 0) {
            weekDialog.setValue(weeks)
            weekDialog.show()
            weekDialog.setFeatureDrawableResource(
                FEATURE_LEFT_ICON,
                android.R.drawable.ic_menu_week
            )
        } else {
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage(String.format("Cannot show negative week %d.", weeks))
            dialog.setIcon(android.R.drawable.ic_menu_info_details)
            dialog.setTitle("Warning")
            dialog.show()
        }
    }

    /**
     * Same pattern as the week button: the displayed seconds are parsed and loaded into the wheel
     * before it is shown.
     */
    private fun onSecondsButtonClick(secondsOfWeekButton: View) {
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        val secondsOfWeek = secondsTextView.text.toString().toInt()
        secondsDialog.setValue(secondsOfWeek)
        secondsDialog.show()
        secondsDialog.setFeatureDrawableResource(
            FEATURE_LEFT_ICON,
            android.R.drawable.ic_menu_week
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setupDateTimeDialogs(cal: Calendar) {
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val second = cal.get(Calendar.SECOND)

        val tz = cal.timeZone
        val tzString = tz.id

        val dateTextButton = findViewById<View>(R.id.dateButton)
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
        dateFormat.timeZone = tz
        dateTextView.text = dateFormat.format(cal.time)
        dateTextButton.setOnClickListener { onDateButtonClick(it) }

        // The wheel starts at cal's hour, minute and second; onTimeButtonClick later resets it
        // from the displayed text.
        timeDialog = TimeWheelPickerDialog(context, hour, minute, second)
        timeDialog.setTitle("Time")
        timeDialog.requestWindowFeature(FEATURE_LEFT_ICON)
        timeDialog.setListener(this)

        val timeButton = findViewById<View>(R.id.timeButton)
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        timeFormat.timeZone = tz
        timeTextView.text = timeFormat.format(cal.time)
        timeButton.setOnClickListener { onTimeButtonClick(it) }

        val timezoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        timezoneTextView.text = tzString.replace("GMT", "UTC")
    }

    @SuppressLint("SimpleDateFormat")
    private fun onDateButtonClick(dateTextButton: View) {
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateString = dateTextView.text.toString()
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        try {
            dateFormat.parse(dateString)
            val cal = dateFormat.calendar
            val year = cal.get(Calendar.YEAR)
            // Years above 2100 get a warning alert instead of the picker.
            if (year > 2100) {
                val dialog = AlertDialog.Builder(this)
                dialog.setMessage(String.format("Year %d is too large to display.", year))
                dialog.setIcon(android.R.drawable.ic_menu_info_details)
                dialog.setTitle("Warning")
                dialog.show()
            } else {
                datePickerFragment.setCalendar(cal)
                datePickerFragment.show(supportFragmentManager, "datePicker")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Splits the "HH:mm:ss" text into three ints; the text always has three parts because
     * onTimeSet and the formatters write it with that pattern.
     */
    private fun onTimeButtonClick(timeTextButton: View) {
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeString = timeTextView.text.toString()
        val timeStringParts = timeString.split(":").toTypedArray()
        val hour = timeStringParts[0].toInt()
        val minute = timeStringParts[1].toInt()
        val second = timeStringParts[2].toInt()
        timeDialog.setTime(hour, minute, second)
        timeDialog.show()
        timeDialog.setFeatureDrawableResource(
            FEATURE_LEFT_ICON, android.R.drawable.ic_menu_day
        )
    }

    /**
     * getAndSet returns the old value, so only the first caller initializes the SDK and loads the
     * banner; later calls return at once.
     */
    private fun initAds() {
        if (adsInitialized.getAndSet(true)) {
            return
        }

        MobileAds.initialize(this)
        loadAdView()
    }

    @SuppressLint("SetTextI18n")
    private fun onConvertClick(convertButton: View) {
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        val weeksStr = weekTextView.text.toString()
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        val seconds = secondsTextView.text.toString()
        val weeks = weeksStr.toInt()
        val secondsOfWeek = seconds.toInt()
        val gpsTime = GpsTime(weeks, secondsOfWeek)
        val cal = gpsTime.calendar
        val timeZoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        var tz = timeZoneTextView.text.toString()
        tz = tz.replace("UTC", "GMT")

        val newTimezone = TimeZone.getTimeZone(tz)
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
        dateFormat.timeZone = newTimezone
        val newDateString = dateFormat.format(cal.time)
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        dateTextView.text = newDateString
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        timeFormat.timeZone = newTimezone
        timeTextView.text = timeFormat.format(cal.time)
        val toast = Toast.makeText(this, "Converted to local time", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Local to GPS: joins date, time and the GMT-form zone into one string, so "zzz" reads the
     * offset during parsing, then derives week and seconds from the parsed calendar.
     */
    private fun onConvertToGpsClick(convertButton: View) {
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateString = dateTextView.text.toString()
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeString = timeTextView.text.toString()

        val timeZoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        var tz = timeZoneTextView.text.toString()
        tz = tz.replace("UTC", "GMT")
        val tzObj = TimeZone.getTimeZone(tz)

        val fullDateString = String.format("%s %s %s", dateString, timeString, tz)
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss zzz", Locale.US)
        try {
            val gpsTime: GpsTime
            dateFormat.parse(fullDateString)
            val cal = dateFormat.calendar
            // The zone is set on the parsed calendar before it is handed to GpsTime.
            cal.timeZone = tzObj
            gpsTime = GpsTime(cal)
            val weeks = gpsTime.week
            val secondsOfWeek = gpsTime.seconds
            val weekStr = String.format("%04d", weeks)
            val weekTextView = findViewById<TextView>(R.id.weekTextView)
            weekTextView.text = weekStr
            // Seconds are truncated here with toInt, whereas updateGpsFields rounds.
            val secondsStr = String.format("%06d", secondsOfWeek.toInt())
            val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
            secondsTextView.text = secondsStr
            val toast = Toast.makeText(this, "Converted to GPS time", Toast.LENGTH_SHORT)
            toast.show()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    private fun onTimeZoneButtonClick(tzDialog: SelectListDialog, eventView: View) {
        PrefsAdsHelper.getPreference(this, "GpsTimeCalculatorPrefs", timeZonePrefKey, "UTC+00:00")
        // The dialog instance is the one built in onCreate, so its list and listener persist
        // between clicks.
        tzDialog.show()
    }

    private fun onNowButtonClick(setCurrentTimeButton: View) {
        setCurrentTime()
        // Each use of the now button lowers the stored counter by one and saves it right away, so
        // the count survives restarts; onCreate reads it back with 4 as the default.
        interstitialCount -= 1
        PrefsAdsHelper.putPreference(
            applicationContext,
            "GpsTimeCalculatorPrefs",
            "keyInterstitialCount",
            interstitialCount
        )
    }

    /**
     * Called from the zone dialog: shows the offset as picked ("UTC+01:00") and saves it in GMT
     * form ("GMT+01:00"), the form onCreate passes to TimeZone.getTimeZone.
     */
    fun onTimeZoneSelected(tzOffset: String) {
        val timeZoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        timeZoneTextView.text = tzOffset
        var tz = tzOffset
        tz = tz.replace("UTC", "GMT")
        PrefsAdsHelper.putPreference(this, "GpsTimeCalculatorPrefs", timeZonePrefKey, tz)
    }

    /**
     * Banner requests are personalized unless the caller passes false.
     */
    private fun loadAdView(personalized: Boolean = true) {
        PrefsAdsHelper.loadAd(this, adView!!, personalized)
    }

    @SuppressLint("SetTextI18n")
    private fun updateGpsFields(cal: Calendar) {
        val gpsTime = GpsTime(cal)
        val weeks = gpsTime.week
        val secondsOfWeek = gpsTime.seconds
        val weekStr = String.format("%04d", weeks)
        val secondsStr = String.format("%06d", Math.round(secondsOfWeek))
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        weekTextView.text = weekStr
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        secondsTextView.text = secondsStr
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateDateTimeFields(cal: Calendar) {
        val tz = cal.timeZone
        val tzString = tz.id
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
        dateFormat.timeZone = tz
        dateTextView.text = dateFormat.format(cal.time)
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        timeFormat.timeZone = tz
        timeTextView.text = timeFormat.format(cal.time)
        val timezoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        timezoneTextView.text = tzString.replace("GMT", "UTC")
    }


    /**
     * Takes the current instant in the displayed zone and rewrites both sides of the screen from
     * it, so the local and GPS fields agree afterwards.
     */
    private fun setCurrentTime() {
        val timeZoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        var tz = timeZoneTextView.text.toString()
        tz = tz.replace("UTC", "GMT")

        val nowCal: Calendar = Calendar.getInstance(TimeZone.getTimeZone(tz))
        updateDateTimeFields(nowCal)
        updateGpsFields(nowCal)
        Toast.makeText(this, "Set to current time", Toast.LENGTH_SHORT).show()
    }

    /**
     * Produces a header line and one comma-separated line: week, seconds, then date, time and zone
     * as displayed, for example "2300,345600," followed by the local part.
     */
    private fun buildShareText(): String {
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeZoneTextView = findViewById<TextView>(R.id.timeZoneTextView)

        val weekString = weekTextView.text.toString()
        val secondsString = secondsTextView.text.toString()
        val dateString = dateTextView.text.toString()
        val timeString = timeTextView.text.toString()
        val timeZoneString = timeZoneTextView.text.toString()

        val gpsPart = String.format("%s,%s,", weekString, secondsString)
        val localPart = String.format("%s %s %s", dateString, timeString, timeZoneString)

        return "week,seconds,yyyy-MMM-dd HH:mm:ss zzz\n$gpsPart$localPart"
    }

    private fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * GregorianCalendar takes a zero-based month and uses the default zone, and the formatter uses
     * that same zone, so the picked day comes back unchanged as text.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onDateSet(year: Int, month: Int, day: Int) {
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
        val cal = GregorianCalendar(year, month, day)
        val date = cal.time
        val dateString = dateFormat.format(date)
        dateTextView.text = dateString
    }

    /**
     * Two-digit padding keeps the "HH:mm:ss" shape that onTimeButtonClick splits on.
     */
    override fun onTimeSet(hour: Int, minute: Int, second: Int) {
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeStr = String.format("%02d:%02d:%02d", hour, minute, second)
        timeTextView.text = timeStr
    }


    /**
     * The type codes are the ones given to the two wheels in setupGpsWeekDialogs; any other code
     * is ignored.
     */
    override fun onValueSet(type: Int, value: Int) {
        when (type) {
            1 -> {
                val weekTextView = findViewById<TextView>(R.id.weekTextView)
                val strValue = String.format("%04d", value)
                weekTextView.text = strValue
            }

            2 -> {
                val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
                val strValue = String.format("%06d", value)
                secondsTextView.text = strValue
            }

            else -> {}
        }
    }

    /**
     * Night mode and the theme are applied before super.onCreate so the first inflation already
     * uses them. The stored index selects an entry of dark_theme_values, whose text is parsed as
     * the mode constant.
     */
    override fun onCreate(savedState: Bundle?) {
        val mode = PrefsAdsHelper.getPreference(App.getInstance(), "GpsTimeCalculatorPrefs", "prefNightModeIdx", 0) as Int
        val modeValues = resources.getStringArray(R.array.dark_theme_values)
        AppCompatDelegate.setDefaultNightMode(modeValues[mode].toInt())
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedState)
        // Makes US the default locale for later formatting that does not pass one, such as
        // String.format and the formatter in onDateSet.
        Locale.setDefault(Locale.US)

        var cal = Calendar.getInstance()
        setContentView(R.layout.activity_main)
        stateRetainer = ViewModelProvider(this)[StateViewModel::class.java]

        setSupportActionBar(findViewById(R.id.toolbar))

        // Read with "GMT+00:00" as fallback, the same GMT form that onTimeZoneSelected writes.
        val tz = PrefsAdsHelper.getPreference(this, "GpsTimeCalculatorPrefs", timeZonePrefKey, "GMT+00:00") as String
        // On the first creation the screen starts at the current time in the saved zone. Otherwise
        // the instant is rebuilt from the week and seconds that onPause stored, not from the
        // stored date and time texts.
        if (stateRetainer.consumeFirstFlag()) {
            cal.timeZone = TimeZone.getTimeZone(tz)
        } else {
            val weekString = stateRetainer.getStoredValue("keyGpsWeek") as String? ?: "0"
            val secondsString = stateRetainer.getStoredValue("keyGpsSeconds") as String? ?: "0"
            val tzString = stateRetainer.getStoredValue("keyTimeZoneValue") as String? ?: "GMT+00:00"

            val gpsWeek = weekString.toInt()
            val gpsSeconds = secondsString.toInt()
            val gpsTime = GpsTime(gpsWeek, gpsSeconds)

            val newTimezone = TimeZone.getTimeZone(tzString.replace("UTC", "GMT"))
            val dateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss zzz", Locale.US)
            dateFormat.timeZone = newTimezone
            // The formatter's calendar serves only as a calendar already set to the restored zone;
            // setting its time moves it to the GPS instant.
            cal = dateFormat.calendar
            cal.time = gpsTime.time
        }

        adView.adListener = AdViewListener(this, adView)

        // Consent Manager
        consentHelper.setListener(this)
        consentHelper.requestConsentInfo(this)
        if (consentHelper.canRequestAds()) {
            initAds()
        }
        interstitialCount = PrefsAdsHelper.getPreference(
            this,
            "GpsTimeCalculatorPrefs",
            "keyInterstitialCount",
            defaultInterstitialCount
        ) as Int

        val convertButton = findViewById<View>(R.id.convertButton)
        convertButton.setOnClickListener { onConvertClick(it) }
        // Listener and dialogs are wired only after setContentView, because the setup methods look
        // up views and attach click handlers.
        datePickerFragment.setListener(this)
        setupDateTimeDialogs(cal)
        setupGpsWeekDialogs(cal)

        val convertToGpsTimeButton = findViewById<View>(R.id.convertToGPSTimeButton)
        convertToGpsTimeButton.setOnClickListener { onConvertToGpsClick(it) }

        val timeZoneButton = findViewById<View>(R.id.timeZoneButton)
        // Built once here and captured by the click handler, so every click shows the same dialog.
        val tzDialog = createTimeZoneDialog()
        timeZoneButton.setOnClickListener { onTimeZoneButtonClick(tzDialog, it) }

        val setCurrentTimeButton = findViewById<View>(R.id.nowButton)
        setCurrentTimeButton.setOnClickListener { onNowButtonClick(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return true
    }

    /**
     * Share sends buildShareText through a chooser, about opens another activity, and set-time-now
     * repeats what the now button does, counter decrement included.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_share -> {
                val shareText = buildShareText()
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Gps week, seconds and Local datetime")
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                startActivity(Intent.createChooser(sendIntent, "Share to"))
                true
            }

            R.id.menu_about -> {
                val intent = Intent(this, AboutFragmentActivity::class.java)
                launchIntent(intent)
                true
            }

            R.id.menu_set_time_now -> {
                setCurrentTime()
                interstitialCount -= 1
                PrefsAdsHelper.putPreference(
                    applicationContext,
                    "GpsTimeCalculatorPrefs",
                    "keyInterstitialCount",
                    interstitialCount
                )
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saves every displayed field into the view model, zone in GMT form, so onCreate can restore
     * week, seconds and zone on recreation. The banner is paused before the activity's own pause.
     */
    override fun onPause() {
        val dateTextView = findViewById<TextView>(R.id.dateTextView)
        val dateString = dateTextView.text.toString()
        val timeTextView = findViewById<TextView>(R.id.timeTextView)
        val timeString = timeTextView.text.toString()
        val timezoneTextView = findViewById<TextView>(R.id.timeZoneTextView)
        var tzString = timezoneTextView.text.toString()
        tzString = tzString.replace("UTC", "GMT")
        val weekTextView = findViewById<TextView>(R.id.weekTextView)
        val weekString = weekTextView.text.toString()
        val secondsTextView = findViewById<TextView>(R.id.secondsOfWeekTextView)
        val secondsString = secondsTextView.text.toString()

        stateRetainer.putStoredValue("keyGpsWeek", weekString)
        stateRetainer.putStoredValue("keyGpsSeconds", secondsString)
        stateRetainer.putStoredValue("keyDateValue", dateString)
        stateRetainer.putStoredValue("keyTimeValue", timeString)
        stateRetainer.putStoredValue("keyTimeZoneValue", tzString)

        adView?.pause()
        super.onPause()
    }

    /**
     * The banner resumes before the activity's own resume.
     */
    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    /**
     * Any reported consent status starts ad initialization, which runs at most once because of
     * adsInitialized.
     */
    override fun onConsentStatus(consentInformation: ConsentInformation) {
        initAds()
    }
}
