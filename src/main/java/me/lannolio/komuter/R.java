package me.lannolio.komuter;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034158;
        public static int colorPrimary = 2131034159;
        public static int colorPrimaryDark = 2131034160;

        private color() {
        }
    }

    public static final class drawable {
        public static int blue_gradient = 2131165268;
        public static int card = 2131165269;
        public static int cash = 2131165270;
        public static int ic_launcher = 2131165277;
        public static int recent = 2131165292;
        public static int setting = 2131165293;
        public static int timeblur = 2131165294;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099723;
        public static int activity_vertical_margin = 2131099724;

        private dimen() {
        }
    }

    public static final class id {
        public static int action_recent_trip = 2131230775;
        public static int action_setting = 2131230776;
        public static int baseLayout = 2131230785;
        public static int blurImageView = 2131230788;
        public static int buyButton = 2131230791;
        public static int buyButtonRelativeLayout = 2131230792;
        public static int cardTextView = 2131230793;
        public static int card_upcoming = 2131230794;
        public static int cashTextView = 2131230795;
        public static int endBlurImageView = 2131230815;
        public static int endStationACT = 2131230816;
        public static int etaArrowTextView = 2131230817;
        public static int etaEndTextView = 2131230818;
        public static int etaStartTextView = 2131230819;
        public static int imageView = 2131230835;
        public static int imageView2 = 2131230836;
        public static int lineName = 2131230842;
        public static int nextTrainAtLabelTextview = 2131230849;
        public static int nextTrainTextView = 2131230850;
        public static int promoTextView = 2131230859;
        public static int recentTripListView = 2131230861;
        public static int scheduleDescription = 2131230865;
        public static int scheduleSpinner = 2131230866;
        public static int showEtaSwitch = 2131230884;
        public static int startBlurImageView = 2131230893;
        public static int startStationACT = 2131230894;
        public static int stationName = 2131230895;
        public static int textView = 2131230916;
        public static int textView3 = 2131230917;
        public static int textView6 = 2131230918;
        public static int textView7 = 2131230919;
        public static int timeslotDescription = 2131230921;
        public static int timeslotSpinner = 2131230922;
        public static int timeslotTextView = 2131230923;
        public static int tripLineName = 2131230929;
        public static int tripName = 2131230930;
        public static int upcomingTrainsGridView = 2131230933;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131361820;
        public static int activity_setting = 2131361821;
        public static int blur_eta_layout = 2131361822;
        public static int blur_timeslot_layout = 2131361823;
        public static int eta_layout = 2131361825;
        public static int station_autocomplete_layout = 2131361837;
        public static int timeslot_layout = 2131361839;
        public static int trip_layout = 2131361840;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623975;
        public static int buy_button_text = 2131623976;
        public static int eta_switch = 2131623984;
        public static int firstTrainAt = 2131623985;
        public static int from = 2131623986;
        public static int futurePurchaseWarning = 2131623987;
        public static int nextTrainAt = 2131623988;
        public static int noPassBy = 2131623989;
        public static int numOfUsersPurchase = 2131623990;
        public static int oldPurchaseNotice = 2131623991;
        public static int purchases_changed = 2131623992;
        public static int realm_db_name = 2131623993;
        public static int recent_button_text = 2131623994;
        public static int setting_button_text = 2131623996;
        public static int sqlite_db_name = 2131623997;
        public static int to = 2131623999;
        public static int trainWillArriveDestinationAt = 2131624000;
        public static int upcomingTrains = 2131624001;

        private string() {
        }
    }

    public static final class array {
        public static int settings_schedule_array = 2130837504;
        public static int settings_schedule_description_array = 2130837505;
        public static int settings_timeslot_array = 2130837506;
        public static int settings_timeslot_description_array = 2130837507;

        private array() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;

        private style() {
        }
    }

    public static final class menu {
        public static int activity_main_actions = 2131427328;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int komuter61sqlite = 2131558400;

        private raw() {
        }
    }
}
