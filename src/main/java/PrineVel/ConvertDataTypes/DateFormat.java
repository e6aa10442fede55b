package PrineVel.ConvertDataTypes;

import IdlStubs.DateDef;

import java.util.Calendar;

/** Converts dates between their Java and their IDL forms. */
public class DateFormat {

   /** The calendar's date and time as a DateDef (month 1 to 12, hour 0 to 23); null for null. */
   public static DateDef CalendarToDateDef(Calendar cal) {
      if (cal == null) {
         return null;
      }
      return new DateDef(cal.get(Calendar.YEAR),
                         cal.get(Calendar.MONTH) + 1,
                         cal.get(Calendar.DAY_OF_MONTH),
                         cal.get(Calendar.HOUR_OF_DAY),
                         cal.get(Calendar.MINUTE),
                         cal.get(Calendar.SECOND));
   }
}
