package com.galmezo.pim;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRecurrenceTest {

    /** Recurrence field 211 of kind (1 daily, 2 weekly, 3 monthly, 4 yearly), with properties id=value. */
    private static String rule(int kind, int count, String until, int... props) {
        Field recur = new Field(211, "" + kind);
        for (int i = 0; i < props.length; i += 2) {
            recur.AddProperty(new Field(props[i], "" + props[i + 1]));
        }
        Item item = new Item();
        item.AddField(recur);
        Time start = new Time(Time.TIMEZONE_UTC);
        start.set(0, 0, 12, 12, 2, 2024); // Tuesday 12 March 2024, noon
        return G2Calendar.getRecurrenceRule(item, start, count, until);
    }

    @Test
    public void weeklyRulesTakeTheWeekMaskOrTheStartDay() {
        assertEquals("FREQ=WEEKLY;COUNT=5;INTERVAL=2;WKST=SU;BYDAY=MO,WE", rule(2, 5, null, 212, 2 | 8, 213, 2));
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=TU", rule(2, 0, null, 213, 1));
        assertEquals("FREQ=DAILY;WKST=SU;BYDAY=SU,SA", rule(1, 0, null, 212, 1 | 64));
    }

    @Test
    public void monthlyAndYearlyRulesUseTheStartDate() {
        assertEquals("FREQ=MONTHLY;WKST=SU;BYDAY=2TU", rule(3, 0, null, 216, 1));
        assertEquals("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=20", rule(3, 0, null, 209, 20));
        assertEquals("FREQ=YEARLY;UNTIL=20251231T000000Z;WKST=SU;BYMONTHDAY=12;BYMONTH=3",
                rule(4, 0, "20251231T000000Z"));
        assertEquals("FREQ=YEARLY;WKST=SU;BYDAY=2TU;BYMONTH=3", rule(4, 0, null, 216, 1));
    }

    @Test
    public void noRecurrenceKindGivesNoRule() {
        assertEquals("", rule(0, 0, null));
    }
}
