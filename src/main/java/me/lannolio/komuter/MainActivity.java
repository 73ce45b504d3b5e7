/*
 * Main screen of a commuter train app: the user picks a start and an end station from a local
 * database and sees the cash and card fares, the next departure, and a grid of upcoming departures
 * or departure/arrival pairs. The two station pickers are chained: choosing a start narrows the
 * end list to stations from getStations(line, position), and choosing an end runs the price
 * lookup, the timetable lookup and the save of a recent trip. An in-app billing checkout loads the
 * purchase inventory in onCreate and sets hasBoughtPro, canBuyPro and hasPreviousPurchase.
 * showTimeLabel reads those flags to pick the full or the blurred adapters and the buy button
 * state. A Handler re-runs showTimeLabel every 15 seconds while both stations are set; it is
 * started in onCreate and stopped in onDestroy. Every database query is bracketed by kdb.open()
 * and kdb.close().
 */
package me.lannolio.komuter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import me.lannolio.komuter.adapter.KomuterBlurEtaAdapter;
import me.lannolio.komuter.adapter.KomuterBlurTimeslotAdapter;
import me.lannolio.komuter.adapter.KomuterEtaAdapter;
import me.lannolio.komuter.adapter.KomuterStationAdapter;
import me.lannolio.komuter.adapter.KomuterTimeslotAdapter;
import me.lannolio.komuter.adapter.TripAdapter;
import me.lannolio.komuter.app.MyApplication;
import me.lannolio.komuter.helper.KomuterDatabase;
import me.lannolio.komuter.models.KomuterEta;
import me.lannolio.komuter.models.KomuterStation;
import me.lannolio.komuter.models.KomuterTicket;
import me.lannolio.komuter.models.KomuterTimeslot;
import me.lannolio.komuter.models.Settings;
import me.lannolio.komuter.models.Trip;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

public class MainActivity extends AppCompatActivity {

    /**
     * Product id passed to startPurchaseFlow by buyPro. It also appears in KOMUTER_PROS, so
     * InventoryCallback recognises a completed purchase of it on the next inventory load.
     */
    private static final String KOMUTER_PRO = "me.lannolio.komuter.pro.24";

    // current pro products
    private static final String[] KOMUTER_PROS = {"me.lannolio.komuter.pro.22",
                                                "me.lannolio.komuter.pro.23",
                                                "me.lannolio.komuter.pro.24"};

    // old pro products
    private static final String[] KOMUTER_PRO_OLDS = {"me.lannolio.komuter.pro",
            "me.lannolio.komuter.pro.2",
            "me.lannolio.komuter.pro.3",
            "me.lannolio.komuter.pro.4",
            "me.lannolio.komuter.pro.5",
            "me.lannolio.komuter.pro.6",
            "me.lannolio.komuter.pro.7",
            "me.lannolio.komuter.pro.8",
            "me.lannolio.komuter.pro.9",
            "me.lannolio.komuter.pro.10",
            "me.lannolio.komuter.pro.11",
            "me.lannolio.komuter.pro.12",
            "me.lannolio.komuter.pro.13",
            "me.lannolio.komuter.pro.14",
            "me.lannolio.komuter.pro.15",
            "me.lannolio.komuter.pro.16",
            "me.lannolio.komuter.pro.17",
            "me.lannolio.komuter.pro.18",
            "me.lannolio.komuter.pro.19",
            "me.lannolio.komuter.pro.20",
            "me.lannolio.komuter.pro.21",
    };

    /**
     * Preference keys that hold how many times each notice dialog has been shown; each dialog
     * stops appearing once its stored count reaches 2.
     */
    private static String FPA_PREF_ID = "should_show_fpa";
    private static String OPN_PREF_ID = "should_show_opn_oct_2019";

    /**
     * Started in onCreate, fed onActivityResult so a purchase flow can finish, and stopped in
     * onDestroy.
     */
    private ActivityCheckout mCheckout;
    /**
     * Created in onCreate on the activity's thread, so the posted refresher runs there and may
     * update views.
     */
    private Handler mHandler;
    /**
     * Set by InventoryCallback when any product in KOMUTER_PRO_OLDS is owned; together with
     * hasBoughtPro being false, it triggers the old-purchase notice.
     */
    private boolean hasPreviousPurchase = false;
    /**
     * True when a KOMUTER_PROS product is owned or the purchase flow succeeds; it decides between
     * the full and the blurred timeslot adapters.
     */
    private boolean hasBoughtPro = false;
    /**
     * Starts true and is set false only when billing reports the product type as unsupported;
     * showTimeLabel then shows a disabled button instead of the buy button.
     */
    private boolean canBuyPro = true;
    /**
     * 1000 * 15 = 15000 ms, so the refresher runs every 15 seconds.
     */
    private int refreshInterval = 1000 * 15;

    /**
     * Opened and closed around each group of queries rather than held open.
     */
    KomuterDatabase kdb;
    AutoCompleteTextView startStationTextView;
    /**
     * Null until a start suggestion is clicked or a recent trip is loaded; it is reset to null
     * whenever the start field gains focus.
     */
    KomuterStation startKomuterStation;
    /**
     * Holds every station at first, then is replaced by the stations returned for the chosen
     * start's line and position.
     */
    List<KomuterStation> startKomuterStationList;
    KomuterStationAdapter startKomuterStationAdapter;

    AutoCompleteTextView endStationTextView;
    KomuterStation endKomuterStation;
    List<KomuterStation> endKomuterStationList;
    KomuterStationAdapter endKomuterStationAdapter;

    ListView recentTripListView;
    TripAdapter tripAdapter;
    List<Trip> savedTripList;

    /**
     * Line of the chosen start station, copied from station.line when a start is picked or a
     * recent trip is loaded.
     */
    int selectedLine;
    RelativeLayout baseLayout;
    TextView nextTrainTextView;
    TextView cashTextView;
    TextView cardTextView;
    TextView promoTextView;
    GridView upcomingTrainsGridView;
    /**
     * Departures from the start station. showTimeLabel reassigns it after each lookup, and the
     * adapters are refilled through clear/addAll.
     */
    List<KomuterTimeslot> komuterTimeslotList;
    KomuterTimeslotAdapter komuterTimeslotAdapter;

    /**
     * Arrivals at the destination for the listed departing trains, paired with the departures by
     * index.
     */
    List<KomuterTimeslot> komuterDestinationTimeslotList;
    List<KomuterEta> komuterEtaList;

    /**
     * Shown in place of the full adapters when hasBoughtPro is false; they are fed the same lists
     * as the full adapters.
     */
    KomuterBlurTimeslotAdapter komuterBlurTimeslotAdapter;
    KomuterEtaAdapter komuterEtaAdapter;
    KomuterBlurEtaAdapter komuterBlurEtaAdapter;

    Button buyButton;


    Toast arriveDestTimeToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets the application context rather than the activity.
        kdb =  new KomuterDatabase(getApplicationContext());

        // Stays 0 until a start station is chosen.
        selectedLine = 0;

        setContentView(R.layout.activity_main);

        // Current Unix time in seconds, only written to the debug log.
        Long tsLong = System.currentTimeMillis()/1000;
        String unixTimeString = tsLong.toString();
        Log.d("d", unixTimeString);

        // The stations are loaded twice into separate lists, so narrowing the end list leaves the
        // start list whole; the start focus listener relies on that to restore the end list.
        kdb.open();
        startKomuterStationList = kdb.getAllStations();
        endKomuterStationList = kdb.getAllStations();
        kdb.close();

        startKomuterStationAdapter = new KomuterStationAdapter(this, startKomuterStationList);
        endKomuterStationAdapter = new KomuterStationAdapter(this, endKomuterStationList);

        savedTripList = new ArrayList<Trip>();
        tripAdapter = new TripAdapter(this, savedTripList);


        // outlets
        baseLayout = findViewById(R.id.baseLayout);

        // ac text view
        startStationTextView = findViewById(R.id.startStationACT);
        // Grey #999999 marks text that is not yet a confirmed choice; it turns dark #222222 once a
        // suggestion is picked.
        startStationTextView.setTextColor(Color.parseColor("#999999"));
        startStationTextView.setAdapter(startKomuterStationAdapter);

        endStationTextView = findViewById(R.id.endStationACT);
        endStationTextView.setTextColor(Color.parseColor("#999999"));
        endStationTextView.setAdapter(endKomuterStationAdapter);

        // Neither field holds focus at launch; gaining focus later is what resets the selection.
        startStationTextView.clearFocus();
        endStationTextView.clearFocus();

        nextTrainTextView = findViewById(R.id.nextTrainTextView);
        cashTextView = findViewById(R.id.cashTextView);
        cardTextView = findViewById(R.id.cardTextView);
        promoTextView = findViewById(R.id.promoTextView);

        // The "-" placeholder stays until a station pair is chosen.
        nextTrainTextView.setText("-");
        // clear the cash/card price label
        cashTextView.setText("");
        cardTextView.setText("");

        upcomingTrainsGridView = findViewById(R.id.upcomingTrainsGridView);

        // The lists start empty and are filled by showTimeLabel.
        komuterTimeslotList = new ArrayList<KomuterTimeslot>();
        komuterDestinationTimeslotList = new ArrayList<KomuterTimeslot>();
        komuterEtaList = new ArrayList<KomuterEta>();

        komuterTimeslotAdapter = new KomuterTimeslotAdapter(this, komuterTimeslotList);
        komuterBlurTimeslotAdapter = new KomuterBlurTimeslotAdapter(this, komuterTimeslotList);

        komuterEtaAdapter = new KomuterEtaAdapter(this, komuterEtaList);
        komuterBlurEtaAdapter = new KomuterBlurEtaAdapter(this, komuterEtaList);

        // This button is clicked to purchase pro
        buyButton = findViewById(R.id.buyButton);

        // Because the end choices depend on the start's line and position, focusing the start
        // field resets both stations and both texts, and puts the full station list back into the
        // end adapter.
        startStationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    startStationTextView.setTextColor(Color.parseColor("#999999"));
                    startStationTextView.setText("");
                    endStationTextView.setText("");
                    // clear the end station adapter, to show all stations again
                    endKomuterStationAdapter.clear();
                    endKomuterStationAdapter.addAll(startKomuterStationList);

                    startKomuterStation = null;
                    endKomuterStation = null;

                    // Editing a station hides any open recent-trip list.
                    recentTripListView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Focusing the end field resets only the end choice; the start station and the narrowed
        // end list are kept.
        endStationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    endStationTextView.setTextColor(Color.parseColor("#999999"));
                    endStationTextView.setText("");
                    endKomuterStation = null;

                    recentTripListView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The suggestions are single-line names, so line breaks typed or pasted into the field are
        // removed.
        startStationTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // strip line breaks
                int length = editable.length();
                // The loop walks backwards so that a removal does not shift indexes still to be
                // checked. For "A\nB" (length 3): i=3 checks 'B', i=2 removes '\n' giving "AB",
                // and i=1 checks 'A'. The replace call fires this watcher again, but that pass
                // finds no newline and stops.
                for (int i = length; i > 0; i--) {
                    if ((editable.subSequence(i - 1, i)).toString().equals("\n"))
                        editable.replace(i - 1, i, "");
                }
            }
        });

        // Same newline stripping as the start field.
        endStationTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // strip line breaks
                int length = editable.length();
                for (int i = length; i > 0; i--) {
                    if ((editable.subSequence(i - 1, i)).toString().equals("\n"))
                        editable.replace(i - 1, i, "");
                }
            }
        });

        // Picking a start station narrows the end suggestions to the stations that getStations
        // returns for that station's line and position, then moves to the end field.
        startStationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = parent.getItemAtPosition(position);
                // Rows that are not KomuterStation objects are ignored.
                if (selectedItem instanceof KomuterStation)
                {
                    KomuterStation station = (KomuterStation)selectedItem;
                    startKomuterStation = station;

                    selectedLine = station.line;

                    kdb.open();
                    endKomuterStationList = kdb.getStations(selectedLine, station.position);
                    kdb.close();

                    endKomuterStationAdapter.clear();
                    endKomuterStationAdapter.addAll(endKomuterStationList);
                    startStationTextView.setTextColor(Color.parseColor("#222222"));
                    // Taking focus runs the end field's focus listener, which clears any earlier
                    // end text and endKomuterStation.
                    endStationTextView.requestFocus();
                }
            }
        });

        // Picking an end station completes the pair. Fares, timetable and the recent-trip save
        // only run when a start is also set.
        endStationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = parent.getItemAtPosition(position);
                if (selectedItem instanceof KomuterStation)
                {
                    KomuterStation station = (KomuterStation)selectedItem;
                    endKomuterStation = station;
                    endStationTextView.setTextColor(Color.parseColor("#222222"));

                    if (startKomuterStation != null && endKomuterStation != null)
                    {
                        showPriceLabel(startKomuterStation, endKomuterStation);
                        showTimeLabel(startKomuterStation, endKomuterStation);
                        saveRecentTrip(startKomuterStation, endKomuterStation);

                        // getCurrentFocus can be null; a focused view's window token is needed to
                        // hide the soft keyboard.
                        if (getCurrentFocus() != null)
                        {
                            InputMethodManager inputMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMM.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(), 0);
                        }

                        // if has old pro purchase, and has not pro 24 purchase
                        if (hasPreviousPurchase && hasBoughtPro == false)
                        {
                            // Only owners of an old product who lack a current one see this; the
                            // dialog itself limits how many times it appears.
                            showOldPurchaseNotice();
                        }
                    }
                }
            }
        });

        // The checkout is bound to the application's billing object and started before the
        // inventory is requested. InventoryCallback sets the purchase flags when the inventory
        // arrives; until then they keep their defaults (not bought, can buy).
        mCheckout = Checkout.forActivity(this, MyApplication.get(this).getBilling());
        mCheckout.start();
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(),new InventoryCallback());
        // The handler must exist before the first run, because run() posts through mHandler in its
        // finally block.
        mHandler = new Handler();
        // The first run happens immediately. It updates nothing while no stations are chosen, but
        // it schedules the next run 15 seconds later.
        startRepeatingTask();

        recentTripListView = findViewById(R.id.recentTripListView);
        // The recent-trip list stays hidden until the menu action toggles it.
        recentTripListView.setVisibility(View.INVISIBLE);
        // Tapping a saved trip loads it and hides the list again.
        recentTripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = parent.getItemAtPosition(position);
                if (selectedItem instanceof Trip)
                {
                    Trip trip = (Trip)selectedItem;
                    recentTripSelected(trip);
                    recentTripListView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles two menu actions; any other item id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_recent_trip) {
            this.showRecentTrips();
            return true;
        }


        if (item.getItemId() == R.id.action_setting) {
            this.goToSetting();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The buy button is hidden on each start; showTimeLabel shows it again when a trip is
        // displayed without pro.
        hideBuyButton();
    }

    @Override
    protected void onResume()
    {
        // Returning from settings re-queries the timetable, so a changed schedule or timeslot type
        // shows up at once.
        super.onResume();

        //  when user back from settings, update the view
        if (startKomuterStation != null && endKomuterStation != null)
        {
            // if user has changed setting, just show refreshed time
            showTimeLabel(startKomuterStation, endKomuterStation);
        }

        int timeslotDisplayType = Settings.getTimeslotType(this);
        TextView nextTrainAtLabelTextView = findViewById(R.id.nextTrainAtLabelTextview);

        // Timeslot type 1 makes showTimeLabel query from second 0 of the day, so the label reads
        // as the first train rather than the next one.
        if (timeslotDisplayType == 1)
        {
            nextTrainAtLabelTextView.setText(getString(R.string.firstTrainAt));
        } else {
            nextTrainAtLabelTextView.setText(getString(R.string.nextTrainAt));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The checkout needs the activity result to finish a purchase flow and deliver it to
        // PurchaseListener.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removing the pending refresher stops showTimeLabel from running after the activity is
        // destroyed.
        mCheckout.stop();
        stopRepeatingTask();
    }

    /**
     * Fares are looked up by the start station's line and the two station positions, once for cash
     * and once for card. If either ticket is missing, both labels show "nil".
     */
    private void showPriceLabel(KomuterStation fromStation, KomuterStation toStation)
    {
        int fromIndex = fromStation.position;
        int toIndex = toStation.position;
        int line = fromStation.line;

        // get cash and card price
        kdb.open();
        KomuterTicket cashTicket = kdb.getTicket(line, fromIndex, toIndex, KomuterTicket.PriceType.kPriceTypeCash.toInt());
        KomuterTicket cardTicket = kdb.getTicket(line, fromIndex, toIndex, KomuterTicket.PriceType.kPriceTypeCard.toInt());
        kdb.close();

        if (cashTicket != null && cardTicket != null)
        {
            cashTextView.setText(cashTicket.getPriceString());
            cardTextView.setText(cardTicket.getPriceString());
        } else {
            cashTextView.setText("nil");
            cardTextView.setText("nil");
        }
    }

    /**
     * Works out the direction, the schedule and the second of the day, then runs three queries:
     * arrivals at the destination, departures from the start limited to those trains, and the
     * destination times of those departing trains. It fills the next-train label and both adapter
     * pairs, then applies the purchase state. Both the station pickers and the 15-second refresher
     * call it.
     */
    private void showTimeLabel(KomuterStation fromStation, KomuterStation toStation)
    {
        // get the train direction
        int lineDirection = KomuterTimeslot.LineDirection.kLineDirectionForward.toInt();
        int lineSchedule = KomuterTimeslot.LineSchedule.kLineScheduleWeekday.toInt();

        // A higher start position than end position means backward travel; for example, position 5
        // to position 2 is backward.
        if (fromStation.position > toStation.position)
            lineDirection = KomuterTimeslot.LineDirection.kLineDirectionBackward.toInt();

        // get if it is week day or week end
        Calendar calendar = Calendar.getInstance();

        // seconds since midnight are used to query the database
        long timeInMilliseconds = calendar.getTimeInMillis();
        // The calendar is moved to midnight today so the difference from the saved time gives the
        // second of the day. At 08:30:15 that is 28800 + 1800 + 15 = 30615.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long midnightInMilliseconds = calendar.getTimeInMillis();
        long secondsFromMidnight = (timeInMilliseconds - midnightInMilliseconds) / 1000;

        // Sunday and Saturday use the weekend schedule.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
        {
            // Midnight still falls on the same day, so the day-of-week check is unaffected by the
            // reset above.
            lineSchedule = KomuterTimeslot.LineSchedule.kLineScheduleWeekend.toInt();
        }

        // user settings may force the weekday or weekend schedule
        int timeslotDisplayType = Settings.getScheduleType(this);

        // Schedule type 1 forces the weekday timetable and type 2 forces the weekend one; any
        // other value keeps the calendar-based choice.
        if (timeslotDisplayType == 1)
        {
            lineSchedule = KomuterTimeslot.LineSchedule.kLineScheduleWeekday.toInt();
        } else if (timeslotDisplayType == 2) {
            lineSchedule = KomuterTimeslot.LineSchedule.kLineScheduleWeekend.toInt();
        }

        // user settings may ask for the first train of the day instead of the current timing
        timeslotDisplayType = Settings.getTimeslotType(this);

        // Querying from second 0 returns the day's timetable from the start instead of from now.
        if (timeslotDisplayType == 1)
            secondsFromMidnight = 0;


        // two train number sets: trains reaching the destination, and trains still to depart
        Set<String> destinationTrainNumberSet = new HashSet<String>();
        // Sets remove duplicate train numbers before they are passed as query filters.
        Set<String> trainNumberSet = new HashSet<String>();

        kdb.open();
        // getExactStation turns a line and position into the station row whose id the timeslot
        // queries need.
        KomuterStation toExactStation = kdb.getExactStation(toStation.line, toStation.position);
        List<KomuterTimeslot> destinationTimeslotList = kdb.getDestinationTimeslots(toExactStation.id, lineDirection, lineSchedule, ((int)secondsFromMidnight));
        kdb.close();

        // Collects the trains that have a timeslot at the destination.
        for (int i = 0; i < destinationTimeslotList.size(); i++)
        {
            KomuterTimeslot timeslot = destinationTimeslotList.get(i);
            destinationTrainNumberSet.add(timeslot.trainNumberString);
        }

        kdb.open();
        KomuterStation fromExactStation = kdb.getExactStation(fromStation.line, fromStation.position);
        kdb.close();

        String[] destinationTrainNumbers = new String[destinationTrainNumberSet.size()];
        destinationTrainNumbers = destinationTrainNumberSet.toArray(destinationTrainNumbers);

        kdb.open();
        // The destination train numbers are passed so the departures can be matched to trains that
        // reach the destination.
        List<KomuterTimeslot> timeslotList = kdb.getUpcomingTimeslots(fromExactStation.id, lineDirection, lineSchedule, ((int)secondsFromMidnight), destinationTrainNumbers);
        kdb.close();

        if (timeslotList.size() > 0)
        {
            // The first returned departure is shown as the next train, in a larger text size than
            // the fallback message.
            KomuterTimeslot timeslot = timeslotList.get(0);
            nextTrainTextView.setTextSize(26);
            nextTrainTextView.setText(timeslot.getTimeString());
        } else {

            Log.d("d", "komuter no timeslot");
            nextTrainTextView.setTextSize(24);
            nextTrainTextView.setText("No upcoming train for today");
        }

        // Collects the train numbers of the departures just found.
        for (int i = 0; i < timeslotList.size(); i++)
        {
            KomuterTimeslot timeslot = timeslotList.get(i);
            trainNumberSet.add(timeslot.trainNumberString);
        }

        String[] trainNumbers = new String[trainNumberSet.size()];
        trainNumbers = trainNumberSet.toArray(trainNumbers);

        kdb.open();
        // Arrival times at the destination for those departing trains; no time-of-day bound is
        // passed here.
        List<KomuterTimeslot> destinationTimeslotList2 = kdb.getTodayTimeslots(toExactStation.id, lineDirection, lineSchedule, trainNumbers);
        kdb.close();

        komuterTimeslotList = timeslotList;
        komuterDestinationTimeslotList = destinationTimeslotList2;

        // move an arrival earlier than the first departure to the end of the list
        if (timeslotList.size() > 0 && komuterDestinationTimeslotList.size() > 0)
        {
            // If the first arrival is earlier than the first departure, that one arrival is moved
            // to the end so that index 0 pairs with a later arrival. For example, with a departure
            // at 30600 (08:30) and an arrival at 300 (00:05), the 300 entry goes last. Only one
            // element is moved.
            KomuterTimeslot ts1 = komuterTimeslotList.get(0);
            KomuterTimeslot ts2 = komuterDestinationTimeslotList.get(0);

            if (ts2.secondsSinceMidnight < ts1.secondsSinceMidnight)
            {
                komuterDestinationTimeslotList.remove(0);
                komuterDestinationTimeslotList.add(ts2);
            }
        }

        // Both departure adapters get the same data, so switching between the full and blurred
        // views shows the same trains.
        komuterTimeslotAdapter.clear();
        komuterTimeslotAdapter.addAll(komuterTimeslotList);
        komuterBlurTimeslotAdapter.clear();
        komuterBlurTimeslotAdapter.addAll(komuterTimeslotList);

        // Departures and arrivals are paired by index.
        komuterEtaList = komuterEtaWithDepartureAndArrival(komuterTimeslotList, komuterDestinationTimeslotList);
        komuterEtaAdapter.clear();
        komuterEtaAdapter.addAll(komuterEtaList);
        komuterBlurEtaAdapter.clear();
        komuterBlurEtaAdapter.addAll(komuterEtaList);

        // With pro, the full grid is shown and the button is hidden. Without it, the blurred grid
        // is shown with either the buy button or, when billing is unsupported, a disabled one.
        // Because the refresher calls this method, a changed purchase flag takes effect within 15
        // seconds.
        if (hasBoughtPro == true) {
            showAllTimeslot();
            hideBuyButton();
        } else {
            hideAllTimeslot();
            // initially if can buy
            if (canBuyPro == true)
                showBuyButton();
                // if can not buy, show cannot buy pro button
            else
                showCannotBuyButton();
        }
    }

    private void showAllTimeslot() {

        // The ETA setting uses one column of departure/arrival pairs; otherwise two columns of
        // departure times are shown.
        boolean etaShouldDisplay = Settings.getEtaShouldDisplay(this);

        if (etaShouldDisplay)
        {
            upcomingTrainsGridView.setNumColumns(1);
            upcomingTrainsGridView.setAdapter(komuterEtaAdapter);
        } else {
            upcomingTrainsGridView.setNumColumns(2);
            upcomingTrainsGridView.setAdapter(komuterTimeslotAdapter);
        }
    }

    private void hideAllTimeslot() {

        // Uses the same layout rules as showAllTimeslot but with the blurred adapters, so the grid
        // keeps its shape when pro is bought.
        boolean etaShouldDisplay = Settings.getEtaShouldDisplay(this);

        if (etaShouldDisplay)
        {
            upcomingTrainsGridView.setNumColumns(1);
            upcomingTrainsGridView.setAdapter(komuterBlurEtaAdapter);
        } else {
            upcomingTrainsGridView.setNumColumns(2);
            upcomingTrainsGridView.setAdapter(komuterBlurTimeslotAdapter);
        }
    }

    private void showBuyButton() {
        // The click listener is set again on every call, which replaces the previous one.
        buyButton.setEnabled(true);
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setText(R.string.buy_button_text);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPro();
            }
        });
        promoTextView.setVisibility(View.VISIBLE);
    }

    private void showCannotBuyButton() {
        // The button stays visible in grey but cannot be clicked; the promo text is still shown.
        buyButton.setEnabled(false);
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setText("Unavailable to purchase");
        buyButton.setBackgroundColor(Color.parseColor("#777777"));
        promoTextView.setVisibility(View.VISIBLE);
    }

    private void hideBuyButton() {
        // INVISIBLE keeps the button's space in the layout, so the views around it do not move.
        buyButton.setVisibility(View.INVISIBLE);
        promoTextView.setVisibility(View.INVISIBLE);
    }

    private void buyPro() {

        PurchaseListener purchaseListener = new PurchaseListener();
        // Buys KOMUTER_PRO as an "inapp" product with no developer payload; the outcome reaches
        // PurchaseListener.
        mCheckout.startPurchaseFlow("inapp", KOMUTER_PRO, null, purchaseListener);
    }

    /**
     * Only success is handled; other outcomes are left to EmptyRequestListener's defaults, so the
     * purchase flags stay unchanged.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            // Setting the flag makes later showTimeLabel calls, including the periodic refresher,
            // keep the full grid.
            hasBoughtPro = true;
            showAllTimeslot();
            hideBuyButton();
        }

    }

    /**
     * Turns the loaded purchases into the three flags. It does not redraw the screen; the next
     * showTimeLabel call applies the new values.
     */
    private class InventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {

            // Entry for the "inapp" product type, which holds the purchases checked below.
            final Inventory.Product product = products.get("inapp");

            // Owning any one old product is enough, so the loop stops at the first match.
            for (String item: KOMUTER_PRO_OLDS)
            {
                if (product.isPurchased(item))
                {
                    hasPreviousPurchase = true;
                    break;
                }
            }

            // check if device can buy pro
            if (product.supported == false)
            {
                // Billing is unsupported here, so buying is disabled, but an existing current
                // purchase still unlocks pro before the early return.
                canBuyPro = false;

                // for cannot buy pro, we see if previous already buy any pro.
                for (String item: KOMUTER_PROS)
                {
                    if (product.isPurchased(item))
                    {
                        hasBoughtPro = true;
                        break;
                    }
                }
                return;
            }

            // if it reaches here, it is either
            // 1. hasPro, canBuy -> true, *optionalBuy
            // 2. noPro, canBuy -> true, requiredBuy

            for (String item: KOMUTER_PROS)
            {
                // Billing is supported and a current product is owned, so pro is unlocked and
                // buying stays allowed.
                if (product.isPurchased(item))
                {
                    canBuyPro = true;
                    hasBoughtPro = true;
                    return;
                }
            }

            // if it reaches here, user has no pro now
            canBuyPro = true;
            // Billing is supported but no current product is owned, so the buy button is offered.
            hasBoughtPro = false;
        }

    }

    /**
     * The finally block reschedules the next run even if showTimeLabel throws. Each run posts
     * exactly one follow-up, so there is a single callback chain, which removeCallbacks in
     * stopRepeatingTask ends.
     */
    Runnable mStationTimeRefesher = new Runnable() {
        @Override
        public void run() {
            try {
                if (startKomuterStation != null && endKomuterStation != null)
                    showTimeLabel(startKomuterStation, endKomuterStation);
            } finally {
                mHandler.postDelayed(mStationTimeRefesher, refreshInterval);
            }
        }
    };

    private void startRepeatingTask()
    {
        // Calling run() directly does the first refresh at once and queues the next one.
        mStationTimeRefesher.run();
    }

    private void stopRepeatingTask()
    {
        // Drops the pending run, which ends the chain because only a run posts the next one.
        mHandler.removeCallbacks(mStationTimeRefesher);
    }

    /**
     * Saves the start station's line and both positions, which recentTripSelected later uses to
     * look the stations up again. The display name joins the two station names with an arrow, e.g.
     * "X → Y".
     */
    private void saveRecentTrip(KomuterStation fromStation, KomuterStation toStation)
    {
        Trip trip = new Trip();
        trip.fromIndex = fromStation.position;
        trip.toIndex = toStation.position;
        trip.line = fromStation.line;
        trip.name = fromStation.name.concat(" → ").concat(toStation.name);
        Trip.saveTrip(this, trip);
    }

    void showRecentTrips()
    {
        // Toggles the recent-trip list. Before showing it, both fields lose focus and the keyboard
        // is hidden so the list is not covered.
        if (recentTripListView.getVisibility() == View.INVISIBLE) {
            // remove last focus
            startStationTextView.clearFocus();
            endStationTextView.clearFocus();

            if (getCurrentFocus() != null) {
                InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMM.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }

            recentTripListView.requestFocus();

            savedTripList = Trip.loadTrips(this);

            // When no trips are saved, a toast appears and the list stays hidden.
            if (savedTripList.size() == 0)
            {
                Toast.makeText(this, "No recent trip saved, please select From / To Station", Toast.LENGTH_SHORT).show();
                return;
            }

            recentTripListView.setVisibility(View.VISIBLE);
            tripAdapter.clear();
            tripAdapter.addAll(savedTripList);
            // The adapter is refilled from the freshly loaded trips each time the list is opened.
            recentTripListView.setAdapter(tripAdapter);
        } else {
            recentTripListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds both stations from the database using the trip's line and positions. It returns
     * early if either lookup finds nothing; otherwise it shows the timetable and fares and fills
     * both fields. The end adapter is not narrowed here, because no start suggestion was clicked.
     */
    void recentTripSelected(Trip trip)
    {
        kdb.open();
        startKomuterStation = kdb.getExactStation(trip.line, trip.fromIndex);
        endKomuterStation = kdb.getExactStation(trip.line, trip.toIndex);
        kdb.close();

        // Both station fields were already overwritten by the lookups, so after a failed lookup
        // the refresher skips updates until a new pair is chosen.
        if (startKomuterStation == null || endKomuterStation == null)
        {
            return;
        }

        selectedLine = startKomuterStation.line;

        showTimeLabel(startKomuterStation, endKomuterStation);
        showPriceLabel(startKomuterStation, endKomuterStation);

        // if has old pro purchase, and has not pro 24 purchase
        if (hasPreviousPurchase && hasBoughtPro == false)
        {
            showOldPurchaseNotice();
        }

        // The names are filled in only after the lookups succeed, and dark text marks them as
        // confirmed.
        startStationTextView.setText(startKomuterStation.name);
        endStationTextView.setText(endKomuterStation.name);
        startStationTextView.setTextColor(Color.parseColor("#222222"));
        endStationTextView.setTextColor(Color.parseColor("#222222"));
    }

    private void goToSetting()
    {
        // Opens settings; onResume re-queries the timetable when the user comes back.
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    /**
     * Builds one KomuterEta per departure. With 3 departures and 2 arrivals, departure 0 gets
     * arrival 0, departure 1 gets arrival 1, and departure 2 reuses arrival 1. With no arrivals at
     * all, each departure is paired with itself.
     */
    private List<KomuterEta> komuterEtaWithDepartureAndArrival(List<KomuterTimeslot> departureTimeslotList, List<KomuterTimeslot> destinationTimeslotList)
    {
        List<KomuterEta> etaList = new ArrayList<KomuterEta>();

        for (int i = 0; i < departureTimeslotList.size(); i++)
        {
            KomuterEta eta = new KomuterEta();
            eta.departureTimeslot = departureTimeslotList.get(i);

            if (i < destinationTimeslotList.size())
                eta.arrivalTimeslot = destinationTimeslotList.get(i);
            else
            {
                // fewer arrivals than departures: fall back to the departure or the last arrival
                if (destinationTimeslotList.size() == 0)
                    eta.arrivalTimeslot = departureTimeslotList.get(i);
                else
                    eta.arrivalTimeslot = destinationTimeslotList.get(destinationTimeslotList.size() - 1);
            }

            etaList.add(eta);
        }

        return etaList;
    }

    // show old purchase notice, at most twice
    private void showOldPurchaseNotice()
    {
        // The shown count is kept in default shared preferences under OPN_PREF_ID. Counts 0 and 1
        // show the dialog and raise the count, so from a count of 2 onward nothing is shown.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Integer times = sp.getInt(OPN_PREF_ID, 0);

        if (times < 2)
        {
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(8,8,8,8);

            // A spannable string lets Linkify attach URL spans, which LinkMovementMethod makes
            // clickable.
            SpannableString s = new SpannableString(getString(R.string.oldPurchaseNotice));

            final TextView warningMessageView = new TextView(this);
            warningMessageView.setTextSize(18.0f);
            warningMessageView.setLineSpacing(4.0f, 1.0f);
            warningMessageView.setText(s);
            warningMessageView.setPadding(16,8,16,8);

            warningMessageView.setAutoLinkMask(-1);
            warningMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(warningMessageView);

            Linkify.addLinks(s, Linkify.WEB_URLS);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // The dialog cannot be cancelled, so only its OK button, which does nothing else,
            // closes it.
            AlertDialog alert = builder.create();
            alert.show();
            Integer newtimes = times + 1;
            // commit() writes synchronously, so the new count is stored before the method returns.
            sp.edit().putInt(OPN_PREF_ID, newtimes).commit();
        }
    }

    /**
     * Same pattern as showOldPurchaseNotice, using the FPA_PREF_ID counter and a different
     * message; it also logs the new count.
     */
    private void showFuturePurchaseWarning()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Integer times = sp.getInt(FPA_PREF_ID, 0);

        if (times < 2)
        {
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(8,8,8,8);

            SpannableString s = new SpannableString(getString(R.string.futurePurchaseWarning));

            final TextView warningMessageView = new TextView(this);
            warningMessageView.setTextSize(18.0f);
            warningMessageView.setLineSpacing(4.0f, 1.0f);
            warningMessageView.setText(s);
            warningMessageView.setPadding(16,8,16,8);

            warningMessageView.setAutoLinkMask(-1);
            warningMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(warningMessageView);

            Linkify.addLinks(s, Linkify.WEB_URLS);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Integer newtimes = times + 1;
            Log.d("d", "times Warning has shown +1 is " + newtimes.toString());
            sp.edit().putInt(FPA_PREF_ID, newtimes).commit();
        }
    }

}
