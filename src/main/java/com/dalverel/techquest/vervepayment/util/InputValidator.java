/*
 * Checks form fields one at a time and collects the messages. Each failing check adds a line to
 * errors and clears the shared valid flag, which nothing sets back to true. After one failure,
 * every later check on the same instance returns false. Run the checks for a form, then call
 * showErrors to show all messages in one toast; use a fresh instance for each pass.
 */
package com.dalverel.techquest.vervepayment.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    private java.util.regex.Pattern pattern;
    private Matcher matcher;
    private StringBuilder errors = new StringBuilder();
    private boolean valid = true;
    /**
     * String.matches must match the whole string, so this accepts only one or more digits: "0801"
     * passes, while "08-01" and "" fail.
     */
    private String digitsRegex = "\\d+$";


    public boolean isValidPhone(String phone) {

        // Passes only exactly 11 digits, for example "12345678901".
        if (phone == null || "".equals(phone) || !hasLength(phone, 11) || !phone.matches(digitsRegex)) {
            errors.append("Invalid phone number\n");
            valid = false;
        }
        return valid;
    }


    public boolean isValidEmail(String email) {

        pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        matcher = pattern.matcher(email);
        if (!matcher.matches()){
            errors.append("Enter a valid email\n");
            valid = false;
        }
        return valid;
    }


    public boolean isValidPassword(String password) {

        if (password == null || "".equals(password)) {
            errors.append("Password is required\n");
            valid = false;
        }

        return valid;
    }


    public boolean isValidCardNumber(String cardNumber){

        if (cardNumber == null || "".equals(cardNumber) || !cardNumber.matches(digitsRegex)) {
            errors.append("Invalid Card Number\n");
            valid = false;
        }
        else if (!(hasLength(cardNumber, 16) || hasLength(cardNumber, 19))
                ){
            errors.append("Invalid Card Number\n");
            valid = false;
        }

        return valid;
    }

    public boolean isValidPin(String pin) {
        if (pin == null || pin.equals("") || !hasLength(pin, 4) || !pin.matches(digitsRegex)){
            errors.append("Invalid pin\n");
            valid = false;
        }
        return valid;
    }

    public boolean isValidCvv(String cvv2){
        if (cvv2 == null || cvv2.equals("") || !hasLength(cvv2, 3) || !cvv2.matches(digitsRegex)){
            errors.append("Invalid cvv2\n");
            valid = false;
        }

        return valid;
    }

    public boolean isValidMonth(String month){
        if (month == null || month.equals("") || !hasLength(month, 2) || !month.matches(digitsRegex)){
            errors.append("Month must me a number between 1 and 12\n");
            valid = false;
        }
        else {
            // parseInt cannot throw here because exactly two digits have already matched. "07"
            // passes, while "00" and "13" fail the range test.
            int m = Integer.parseInt(month);
            if (!(m >= 1 && m <= 12)){
                errors.append("Month must me a number between 1 and 12\n");
                valid = false;
            }
        }
        return valid;
    }


    public boolean isValidYear(String year){
        if (year == null || year.equals("") || !hasLength(year, 4) || !year.matches(digitsRegex)){
            errors.append("Year must be a 4 digit number\n");
            valid = false;
        }

        return valid;
    }

    /**
     * Returns its own result and leaves valid unchanged, unlike the other checks.
     */
    public boolean isTermsAccepted(boolean terms_accepted){
        if (!terms_accepted){
            errors.append("You must accept terms and conditions\n");
            return false;
        }
        return true;
    }

    public boolean isValidToken(String transactionReference) {
        if (transactionReference == null || transactionReference.equals("")){
            errors.append("Invalid token\n");
            valid = false;
        }
        return valid;
    }


    public void showErrors(Context context){
        // If no check failed, the toast text is empty.
        Toast.makeText(context, errors.toString(), Toast.LENGTH_LONG).show();
    }

    private boolean hasLength(String text, int length) {
        return text.length() == length;
    }

    private boolean isEmpty(String text){
        return (text == null || text.length() == 0);
    }

    /*
     * amount in kobo
     */
    public boolean isValidAmount(String amount)
    {
        // A null amount fails. Otherwise only digit strings pass: "150" (N1.50) passes and "1.50"
        // fails.
        if (amount == null){
            valid = false;
            errors.append("Enter a valid amount in kobo(i.e. N1 = 100 kobo)\n");
            return valid;
        }
        pattern = Pattern.compile(digitsRegex);
        matcher = pattern.matcher(amount);

        if (!matcher.matches()){
            errors.append("Enter a valid amount in kobo(i.e N1 = 100 kobo)\n");
            valid = false;
        }
        return valid;
    }


    public boolean validateTransactionData(String merchantCode, String payItemCode,
                                 String transRefereneTime, String saleAmt, String secKey){

        // This local valid hides the field. The || chain stops at the first true term, so later
        // checks run only if earlier ones pass. secKey must also be all digits, and a reference
        // time longer than 36 characters fails.
        boolean valid = !(isEmpty(merchantCode) ||
                isEmpty(payItemCode) ||
                isEmpty(transRefereneTime) ||
               transRefereneTime.length() > 36 ||
                !isValidAmount(saleAmt) || saleAmt.length() < 0 ||
                !isValidAmount(secKey));

        if(!valid){
            errors.append("Missing required data. Please contact application developer");
        }
        
        return valid;
    }

}
