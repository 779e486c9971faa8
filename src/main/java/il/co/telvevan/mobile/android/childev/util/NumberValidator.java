package il.co.telvevan.mobile.android.childev.util;

public class NumberValidator {

    /**
     * A null input throws NullPointerException and an empty one fails the regex. Spaces around the
     * digits are trimmed before the check. Weights 1 and 2
     * alternate from the rightmost digit, and the result is valid when the sum is divisible by 10,
     * e.g. "18": 8*1 + 1*2 = 10.
     */
    public static boolean validateIdNumber(String idNumberString){
        boolean validIdNumber = false;
        idNumberString = idNumberString.trim();
        if(idNumberString.matches("\\d+")) {
            if(idNumberString.length() >= 2) {
                //if we arrived here we know we have numerical only chars.
                //Now perform all algorithm steps and check valid ID
                int checkSum = checksum(idNumberString, new int[]{1, 2});
                if (checkSum % 10 == 0) {
                    validIdNumber = true;
                }
            }
        }
        return validIdNumber;
    }

    private static int checksum(String idNumberString, int[] valArray){
        return checksum(idNumberString, valArray, true);
    }

    private static int checksum(String idNumberString, int[] valArray, boolean collapse){
        int sum = 0;
        int iterCount = 0;
        for (int i = idNumberString.length() - 1; i >= 0; i--) {
            int digit = Character.getNumericValue(idNumberString.charAt(i));
            int arrayDigit = valArray[iterCount%valArray.length];
            int val = arrayDigit * digit;
            iterCount++;
            if (collapse) {
                // val is at most 18, so this adds its two digits, e.g. 7*2 = 14 adds 5.
                sum += val%10 + val/10;
            } else {
                sum += val;
            }
        }
        return sum;
    }
}
