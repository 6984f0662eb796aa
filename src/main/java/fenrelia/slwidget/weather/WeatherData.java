package fenrelia.slwidget.weather;

import fenrelia.slwidget.clock.R;

/**
 * The weather the clock shows: a condition code of the Yahoo weather scheme (0 to 47), or -1 when
 * nothing is known.
 */
public class WeatherData {
    /**
     * -1 matches no case and takes the default branch, so unknown weather draws clear sky.
     */
    public int conditionCode = -1;

    /**
     * @param night true to prefer the night variant of clear and partly cloudy skies
     * @return the drawable of the condition; an unknown code shows clear sky
     */
    public static int getConditionIconId(int conditionCode, boolean night) {
        switch (conditionCode) {
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 17: case 18:
            case 41: case 42: case 43: case 46:
                return R.drawable.ic_weather_snow;
            case 19: case 20: case 21: case 22:
                return R.drawable.ic_weather_foggy;
            case 23: case 24:
                return R.drawable.ic_weather_windy;
            case 26:
                return R.drawable.ic_weather_cloudy;
            case 27: case 29:
                // Codes 27 and 29 ignore the night flag and always draw the night variant.
                return R.drawable.ic_weather_partly_cloudy_night;
            case 28: case 30: case 44:
                return night ? R.drawable.ic_weather_partly_cloudy_night : R.drawable.ic_weather_partly_cloudy;
            case 31: case 33:
                // Codes 31 and 33 likewise always draw clear night, whatever the flag.
                return R.drawable.ic_weather_clear_night;
            case 32: case 36:
                return night ? R.drawable.ic_weather_sunny_night : R.drawable.ic_weather_sunny;
            case 0: case 1: case 2: case 3: case 4: case 8: case 9: case 10: case 11: case 12:
            case 35: case 37: case 38: case 39: case 40: case 45: case 47:
                return R.drawable.ic_weather_raining;
            // Codes not listed above, such as 25 and 34, and any value outside 0 to 47 end here.
            default:
                return night ? R.drawable.ic_weather_clear_night : R.drawable.ic_weather_clear;
        }
    }
}
