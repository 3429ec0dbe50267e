/*
 * Supplier whose type code, fixed at construction, picks which of 29 cases get() returns, from
 * boxed numbers and strings to new helper objects and a bundle of config entries. get() has no
 * cache: a case using new yields a fresh instance on every call, while the numeric and literal
 * cases return equal values each time. Cases 22 and 24 read the device's Build fields, and case 11
 * assembles sixteen BuildConfigValue entries. Any code outside 0 to 28 falls through to a
 * Fallback.
 */
package ads.internal;

import ads_mobile_sdk.BuildConfigValue;
import ads_mobile_sdk.CacheControlBuilder;
import ads_mobile_sdk.Config;
import ads_mobile_sdk.Constants;
import ads_mobile_sdk.ExecutionOrderChecker;
import ads_mobile_sdk.Fallback;
import ads_mobile_sdk.Flag;
import ads_mobile_sdk.Flags;
import ads_mobile_sdk.PresentationOrderChecker;
import ads_mobile_sdk.SystemTimeSource;
import ads_mobile_sdk.Tracker;
import ads_mobile_sdk.Validator;
import ads_mobile_sdk.Watcher;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public final class ServiceFactory implements Supplier {
    /**
     * Case selector for get(). It is final, so one instance always supplies the same kind of
     * value.
     */
    public final int type;

    public ServiceFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        // Each case returns directly, so no case falls through to the next.
        switch (this.type) {
            case 0:
                // Boxed as Integer 1; cases 12 and 25 return the same value.
                return 1;
            case 1:
                // Cases 1 and 3 through 10 construct a new object per call, so callers wanting one
                // shared instance must keep it themselves.
                return new SystemTimeSource();
            case 2:
                // The only case that delegates to a factory method, so whether it returns a new
                // object depends on Defaults.create.
                return settings.Defaults.create(0, 7, null);
            case 3:
                return new ByteArrayMappingHandler();
            case 4:
                return new CipherLimitHolder(13, (byte) 0);
            case 5:
                return new LruCacheControlBuilder();
            case 6:
                return new CacheControlBuilder();
            case 7:
                return new ExecutionOrderChecker();
            case 8:
                return new PresentationOrderChecker();
            case 9:
                return new HtmlEntityTransformer();
            case 10:
                return new PositionTrackingReaderBuilder();
            case 11: {
                // Each entry pairs two fixed strings with zero or more Class arguments, passed
                // unchanged to BuildConfigValue.
                BuildConfigValue buildConfigValue = new BuildConfigValue("aLUX/dMFntePVq3QIx1WET/bS9p4xlVnd2kC6rxQEHnrSSa5XvJ2HDIzxEARka7Z", "hktcy+P+GCzQWpCatbgRVno/M8IlfKh6+qufDLwVHGc=", Context.class);
                BuildConfigValue buildConfigValue2 = new BuildConfigValue("xI+soVUvakjZ7fBH82y4smAFVcUDbK3tMXs6IrzHdvqpYWb+C188JnsH2eTWKUUg", "sS5raJ4cUkGRGNJs53IfqKxpEnkn9WioahZ/i1GLQj0=");
                BuildConfigValue buildConfigValue3 = new BuildConfigValue("fk3bZnxQs3kvmUZ6PwIEInYsE7wLWgMA8HVLohg8a6PaG7nYidSNhFnU0XHcvcWN", "K+fP7dtQb96Yjfwn0cgXJRGv6irP20bl2loHFIlYt8x=", NetworkCapabilities.class, Long.class, Long.class);
                BuildConfigValue buildConfigValue4 = new BuildConfigValue("lk2M40aDCQVE1PniBXExEN4rsdExdX/OR55hoOsKh12DCVQ+eDAF3razZ7KSgOSq", "4hbv0YVcD1R5lKxYgI+whW6NQ8mIZFYSKt+2ooXXD+0=", String.class);
                BuildConfigValue buildConfigValue5 = new BuildConfigValue("liL+8OEeIGGPzaVgOHCmbw9xPNICi+/u1sHxRjeFm7VZ9ZZVA86XfYrEDJW52OqQ", "9Nnuh5aXL/R20p8Jw4UcAGpdSMZw1/MlRG58ae9XCgA=", View.class, Activity.class);
                BuildConfigValue buildConfigValue6 = new BuildConfigValue("v4sv91b6hPwyqnl6oWqgV5IvfBfKUzYsCSRI7X43aaF1Ugm6ElQCi/hAMP8GQGeS", "S/bnGM9lvXgLYN9+iI1s6H/IFmyt2HDF4gMdveMKH+I=", DisplayMetrics.class, View.class);
                // split is called with six leading values and this array, which is how all sixteen
                // entries reach it.
                BuildConfigValue[] others = new BuildConfigValue[10];
                others[0] = new BuildConfigValue("1aWNFX04tKhc9VIvlot9bFvnZP9TrVbjwzpBa5LcHsvZwVyrZSukSCZTs3sAlGxM", "lGNAu01LhqpwOwpveriVUAhWh08jumDHhg/iHz8fqTS=", Long[].class, Integer.class);
                others[1] = new BuildConfigValue("Wq96GEft9HPPySIdpzQUGcP5JpbGtqyrmyZSYVo+bXbizY71QisjenGAvWOGArjE", "PDga+ZS0d45vpkJCaQdV20tkVqlIikxvVGOvC67y1zk=");
                others[2] = new BuildConfigValue("sQl0r6fAFbuiRCcit5u5BHDOrR2XPZLb0v619n7yDveBTFBh0qsw2WRwS5lJ8qr1", "CPQiu73CLonc3lGeiRp23+ISWS6rqGbqbNJZ6z/wx88=", Context.class, Integer.class);
                BuildConfigValue buildConfigValue7 = new BuildConfigValue("+WjzebUp9O+QeVe9sbyi7I17QSWBSrVnDBWJFSc/zWOeUVG23wfwTV5OksHaGN5b", "FfXlM/pO94ZSvey9yAFafYrgUWzew4mCeSewfwPSAGc=", Integer.class, Context.class, Boolean.class);
                BuildConfigValue buildConfigValue8 = new BuildConfigValue("3Hq2IU5mhv9St9nToMJhTWF+rjncU6KPYnd582AuE1LMR6EvuAkJTmO10cFr0jUs", "JTwts1qvBLRA2gEhwDy4HWQfu27VrFpinTd1febJHbI=", Context.class);
                BuildConfigValue buildConfigValue9 = new BuildConfigValue("d6SJyweUOXsjsi4aee6h6AAdieq+jqRoZfr9biT0bL0UclMoo9mI2gDnl4h6MJeY", "1NxUkpAFhaaVn5V2bAXZA+C2b2LfoxxmH7kOIwJoWjw=", Context.class);
                BuildConfigValue buildConfigValue10 = new BuildConfigValue("AmCDGlYUx8QbmZLPnXYxhv06vZOHtwtR2lWKdexpdQNMpIZfy20ers8uu8GCqPS8", "bxx6Bepzo9f0DPqYyu62437n3VbrjsAfBv7M5O4IVCA=", MotionEvent.class, DisplayMetrics.class);
                // Array slots, not construction order, fix the order. Values 7 to 13 fill slots 3
                // to 9, after the three entries built directly into slots 0 to 2.
                others[3] = buildConfigValue7;
                BuildConfigValue buildConfigValue11 = new BuildConfigValue("qz70LvEMWwA/oESn2omLoGWX+s/H2a0b13zhMi7X4CPkcTh//Th6SuwIqjIRsue1", "kjQA84n6DyJsYsBofiQuDEkTPi4LyN53TbhS5Rux4VQ=", MotionEvent.class, DisplayMetrics.class);
                BuildConfigValue buildConfigValue12 = new BuildConfigValue("S4AR3OeuN/Yo69kGM4HOqEHHfZaTMYg+jcDsGiFRwDcioI1BR0L1HkqYT3mECLzx", "RM+moMh3DHLW8TUhlphDanXPS8nJKX54iOjQmirmtWY=", List.class);
                BuildConfigValue buildConfigValue13 = new BuildConfigValue("9OLgRWURAjERXNfE9YD6Kb9gkOrgrw7O+LzKfM7w7rlXLi0E+kvfTvhhPB8sdrNQ", "LMqM+IKs2vJaq6zCN0r68vtNI1bYT5i2X9oszD+EM80=", InputEvent.class, Context.class);
                others[4] = buildConfigValue8;
                others[5] = buildConfigValue9;
                others[6] = buildConfigValue10;
                others[7] = buildConfigValue11;
                others[8] = buildConfigValue12;
                others[9] = buildConfigValue13;
                // Arguments go in the order buildConfigValue through buildConfigValue6, then
                // others[0] through others[9].
                collect.StringCompositeExtension values = collect.StringCompositeExtension.split(buildConfigValue, buildConfigValue2, buildConfigValue3, buildConfigValue4, buildConfigValue5, buildConfigValue6, others);
                Preconditions.checkNotNull(values);
                return values;
            }
            case 12:
                return 1;
            case 13:
                // Cases 13, 15, 16, 18 to 21 and 26 likewise construct a fresh object on every
                // call.
                return new Config();
            case 14: {
                Flag flag = Flags.DEFAULT;
                return 300000000;
            }
            case 15:
                return new Tracker();
            case 16:
                return new Provider();
            case 17: {
                Flag flag = Flags.DEFAULT;
                // Returns this literal string, not a value read at run time.
                return "1.3.1";
            }
            case 18:
                return new Validator();
            case 19:
                return new ads_mobile_sdk.Pool();
            case 20:
                return new Watcher();
            case 21:
                return new Manager();
            case 22: {
                // Device build fingerprint from the running system, null-checked before it is
                // returned; case 24 does the same with Build.HOST.
                String fingerprint = Build.FINGERPRINT;
                Preconditions.checkNotNull(fingerprint);
                return fingerprint;
            }
            case 23:
                // Cases 23, 27 and 28 return whatever Constants.FIRST, SECOND and THIRD hold at
                // the time of the call.
                return Constants.FIRST;
            case 24: {
                String host = Build.HOST;
                Preconditions.checkNotNull(host);
                return host;
            }
            case 25:
                return 1;
            case 26:
                return new com.google.gson.r_2();
            case 27:
                return Constants.SECOND;
            case 28:
                return Constants.THIRD;
            default:
                // Any unlisted type code, negative or above 28, gets a new Fallback rather than an
                // error.
                return new Fallback();
        }
    }
}
