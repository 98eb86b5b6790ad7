/*
 * Static helpers for damage forms: cutting a path down to its file name, cleaning and checking
 * VINs, validating damage records and their code entries, reading a file as Base64, and turning
 * Polish letters into ASCII. The validators return an empty string when the input passes and one
 * SysError code when it fails, so callers test isEmpty() instead of catching exceptions.
 * validateSzkSzk runs validateVIN first, so a bad VIN hides every other problem in the record.
 */
package pl.velvevel.tlsdamages;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.net.util.Base64;

import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.webservice.SysError;

public class AppUtlis {

    /**
     * Forward slashes are tried first, and a backslash is looked for only when there is no '/'. So
     * "C:\\img\\a.jpg" gives "a.jpg", and "dir/" gives an empty string.
     */
    public static String getFileNameFromPath(String filePath)
    {
        String fileName = "";
        int index;
        index = filePath.lastIndexOf('/');
        if(index>=0)
            fileName = filePath.substring(index+1);
        else {
            index = filePath.lastIndexOf('\\');
            if(index>=0)
                fileName = filePath.substring(index+1);
            else
                fileName = filePath;
        }

        return fileName;
    }

    public static String formatVin(String vin)
    {
        String newVin = "";

        if (vin != null)
        {
            // Cutting to 17 happens before non-alphanumeric characters are dropped, so separators
            // use up places: "wba-123" becomes "WBA123", and a 17-character input with dashes
            // comes back shorter than 17.
            if (vin.length()>17)
                vin = vin.substring(0, 17);

            char[] arrayChar = vin.toUpperCase().toCharArray();
            for (int i=0; i<arrayChar.length; i++)
            {
                if (Character.isLetterOrDigit(arrayChar[i]))
                    newVin = newVin + (arrayChar[i]);
            }



        }
        return newVin;
    }

    public static String validateSzkSzk(TLSDamagesSzkSzk szk, boolean flagForce)
    {
        String retVal = "";
        if (szk != null)
        {
            // Checks run in a fixed order and the first failure is returned: VIN, event date,
            // event place, cause id (-1 means unset), then the id that the place needs.
            if (!validateVIN(szk.getVin()).isEmpty())
                retVal = validateVIN(szk.getVin());
            else if (szk.getEventDate() == null)
                retVal = SysError.SZK_ERR_1005;
            else if (szk.getEventPlace() ==  null)
                retVal = SysError.SZK_ERR_1006;
            else if (szk.getCauseTLSId() == -1)
                retVal = SysError.SZK_ERR_1012;
            else if (szk.getEventPlace() !=  null) {
                // TRANSPORT needs a lot id only when flagForce is true, PLAC always needs a
                // location id, and any other place, such as DKD, needs neither.
                if (szk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_TRANSPORT) && szk.getLotTLSId() == -1 && flagForce)
                    retVal = SysError.SZK_ERR_1007;
                else if (szk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_PLAC) && szk.getLocTLSId() == -1)
                    retVal = SysError.SZK_ERR_1008;
            }
        }

        return retVal;
    }

    public static String validateVIN(String vin)
    {
        String retVal = "";

        if (vin != null)
        {
            // Only the length is checked, so any 17 characters pass; a 16-character VIN gives
            // SZK_ERR_1004.
            if (vin != null && vin.length()!=17)
                retVal = SysError.SZK_ERR_1004;
        }
        else
            retVal = SysError.SZK_ERR_1003;

        return retVal;
    }

    public static String validateSzkKod(TLSDamagesSzkKod kod)
    {
        String retVal = "";
        if (kod != null) {
            // The entry is rejected only when all three code values are null and the info is null
            // or empty; one filled part is enough to pass.
            if (kod.getKod01Value() == null && kod.getKod02Value() == null && kod.getKod03Value() == null
                    && (kod.getInfo() == null || (kod.getInfo() != null && kod.getInfo().isEmpty())))
                retVal = SysError.KOD_ERR_1001;
        }
        return retVal;
    }

    /**
     * Returns (base64, error). On success the error is empty; on failure the Base64 part stays
     * empty and the error is SYS_ERR_101 when the file cannot be opened or SYS_ERR_102 when
     * reading fails.
     */
    public static Pair<String, String> getEncodeBase64String(String filePath)
    {
        String strBase64 =  "";
        String errorMessage = "";
        File file = new File(filePath);
        byte[] b = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            errorMessage = SysError.SYS_ERR_101;
            return new Pair<String,String>(strBase64, errorMessage);
        } catch (IOException e) {
            errorMessage = SysError.SYS_ERR_102;
            return new Pair<String,String>(strBase64, errorMessage);
        }

        strBase64 = Base64.encodeBase64String(b);

        return new Pair<String,String>(strBase64, errorMessage);
    }

    public static String convertString(String s)
    {
        // replaceAll takes a regex, but none of these patterns holds a metacharacter, so each
        // works as a plain swap. Commas are removed and slashes become underscores: "Łódź, A/B"
        // gives "Lodz A_B".
        return s.replaceAll("\u0104", "A"). // Ą
                replaceAll("\u0118", "E"). // Ę
                replaceAll("\u0106", "C"). // Ć
                replaceAll("\u0141", "L"). // Ł
                replaceAll("\u00D3", "O"). // Ó
                replaceAll("\u015A", "S"). // Ś
                replaceAll("\u0179", "Z"). // Ź
                replaceAll("\u017B", "Z"). // Ż
                replaceAll("\u0143", "N"). // Ń

                replaceAll(",", "").
                replaceAll("/", "_").

                replaceAll("\u0105", "a"). // ą
                replaceAll("\u0119", "e"). // ę
                replaceAll("\u0107", "c"). // ć
                replaceAll("\u0142", "l"). // ł
                replaceAll("\u00F3", "o"). // ó
                replaceAll("\u015B", "s"). // ś
                replaceAll("\u017A", "z"). // ź
                replaceAll("\u017C", "z"). // ż
                replaceAll("\u0144", "n"); // ń
    }


}
