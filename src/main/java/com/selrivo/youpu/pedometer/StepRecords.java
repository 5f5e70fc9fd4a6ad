/*
 * Checks for step counter hardware and turns StepDatabase day entries into DailyStep objects. It
 * adds SensorListener's live step count to the first entry. The entries are cut off once they are
 * too many days old.
 */
package com.selrivo.youpu.pedometer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.selrivo.youpu.vo.DailyStep;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.selrivo.youpu.pedometer.database.StepDatabase;

public class StepRecords {
    static ExecutorService executor = Executors.newCachedThreadPool();

    public static boolean isStepSensorAvailable(Context context) {
        boolean isStepSensorAvailable = false;
        if (context != null) {
            isStepSensorAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        }
        return isStepSensorAvailable;
    }

    /**
     * Returns an empty list, never null, when the database has no entries. Each DailyStep date is
     * the entry key divided by 1000. Only the first entry gets SensorListener's current steps
     * added, since those are not yet in the stored total.
     */
    public static List<DailyStep> getRecentSteps(int days) {
        List<Pair<Long, Integer>> list = StepDatabase.getInstance().getLastEntries(days);
        List<DailyStep> dailySteps = new ArrayList<>();

        if(list.size() == 0)
        {
            return dailySteps;
        }

        for (int i = 0; i < list.size(); i++) {
            final Pair<Long, Integer> pair = list.get(i);
            // The gap is taken in seconds and then in whole days, e.g. a key 259,200,000 ms before
            // getToday() gives 3, which is kept for days = 7.
            int between_days = (int) (DateUtil.getToday() / 1000 - pair.first / 1000) / 60 / 60 / 24;
            if (between_days < days) {
                DailyStep dailyStep = new DailyStep();
                dailyStep.setDate(pair.first / 1000);
                int currentSteps = 0;
                if (i == 0) {
                    currentSteps = SensorListener.getCurrentSteps();
                }
                dailyStep.setStepCount(pair.second + currentSteps);
                dailySteps.add(dailyStep);
                MLog.i("SportDb","SensorListener.getCurrentSteps " + SensorListener.getCurrentSteps());
                MLog.i("SportDb", "getRecentSteps like " + GsonUtils.toJson(dailySteps));
            } else {
                break;
            }
        }
        return dailySteps;
    }
}
