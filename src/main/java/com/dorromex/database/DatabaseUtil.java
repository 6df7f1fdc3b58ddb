/*
 * Static helpers that read and write the app's SQLite tables through the shared dbHandler,
 * building each statement with String.format and passing string fields through escapeSql first.
 * Lookup tables (countries, operators, country operators, coefficients, products, gateways, fee
 * coefficients, exchange rates, SMS costs) are rebuilt by drop, create and delete methods and then
 * filled by bulk add methods, while transactions, merchant records, cards, contacts and contact
 * groups are written and read one record at a time. Many methods save Constants.DB_NAME, set it to
 * "LOCAL.sqlite" or "USD.sqlite", call Utils.initDatabase, run their SQL, then put the saved name
 * back and call initDatabase again. Lookup and merchant writes are repeated into both databases,
 * while groups and contacts go only to LOCAL.sqlite. Methods without that swap run against
 * whatever database the caller last selected.
 */
package com.dorromex.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.entity.CardItem;
import com.dorromex.entity.CoefficientItem;
import com.dorromex.entity.ContactsCreateGroupBean;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.CountryOperatorItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.GatewayItem;
import com.dorromex.entity.LanguageItem;
import com.dorromex.entity.MyGroupList;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.entity.OperatorItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.entity.ServiceItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.NokMyGroupDetails;
import com.dorromex.fragment.NokMyGroupFragment;
import com.dorromex.fragment.SecondConfirmationFragment;
import com.dorromex.fragment.StartupFirstSettingFragment;
import com.dorromex.fragment.TopupFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * All members are static and share two globals, dbHandler and Constants.DB_NAME, so calls that
 * swap DB_NAME must not overlap: each one saves and restores a single global name, and an
 * interleaved call would restore the wrong one.
 */
public class DatabaseUtil {

    /**
     * The one handle every method here goes through. It starts null, so it has to be assigned
     * before any method in this class runs, or the first dbHandler call throws
     * NullPointerException.
     */
    public static DatabaseHandler dbHandler = null;

    // Doubles single quotes so text can sit inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // A null value passes through unchanged, and String.format then writes it as the four
        // letters null inside the quotes. Example: it's becomes it''s, so '%s' yields 'it''s',
        // which SQLite reads back as it's.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns nothing despite the get prefix: it only counts the Countries rows in the current
     * database and, when fewer than 150 are present, stores 117 under countrySelectedIndex in the
     * dorromex preferences. The ORDER BY has no effect on the count.
     */
    public static void getCountriesCount(Context context)
    {
        String selectQuery = String.format("SELECT * FROM Countries ORDER BY countryName ASC");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null && cursor.getCount() < 150)
          Pref.setIntValue(context, "dorromex", "countrySelectedIndex", 117);
        cursor.close();
    }

    /**
     * Reads every Countries row, sorted by name, from the current database. Columns are taken by
     * position: 0 id, 1 name, 2 code, 3 phone-number length, 4 currency, the order
     * createcountrytable declares. The ids and lengths are stored as TEXT, which is why they go
     * through Integer.parseInt.
     */
    public static ArrayList<CountryItem> getCountries()
    {
        ArrayList<CountryItem> allCountryItems = new ArrayList<CountryItem>();
        String selectQuery = String.format("SELECT * FROM Countries ORDER BY countryName ASC");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            // moveToFirst positions the cursor on the first row before the do-while body reads it.
            // moveToNext then advances, and the loop ends when it returns false after the last
            // row.
            cursor.moveToFirst();
            do
            {
                // Only when the selected name is LOCAL.sqlite are columns 3 and 4 used. For any
                // other name, every country gets length 20 and currency USD, and getCurrencyValue
                // then reports USD for every country id.
                if(Constants.DB_NAME.equals("LOCAL.sqlite")) {
                    CountryItem countryItem = new CountryItem();
                    countryItem.countryId = Integer.parseInt(cursor.getString(0));
                    countryItem.countryName = cursor.getString(1);
                    // An empty code column is mapped to the sentinel -1 instead of being parsed,
                    // so callers test countryCode against -1 to detect a missing code.
                    if(cursor.getString(2).length() == 0)
                        countryItem.countryCode = -1;
                    else
                        countryItem.countryCode = Integer.parseInt(cursor.getString(2));
                    countryItem.phoneNumberLength = Integer.parseInt(cursor.getString(3));
                    countryItem.currencyName = cursor.getString(4);
                    allCountryItems.add(countryItem);
                }
                else
                {
                    CountryItem countryItem = new CountryItem();
                    countryItem.countryId = Integer.parseInt(cursor.getString(0));
                    countryItem.countryName = cursor.getString(1);
                    if(cursor.getString(2).length() == 0)
                        countryItem.countryCode = -1;
                    else
                        countryItem.countryCode = Integer.parseInt(cursor.getString(2));
                    countryItem.phoneNumberLength = 20;
                    countryItem.currencyName = "USD";
                    allCountryItems.add(countryItem);
                }
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allCountryItems;
    }

    /**
     * Reads Countries from LOCAL.sqlite whatever database the caller has selected. Unlike the
     * non-local branch of getCountries, the currency comes from column 4, while the phone length
     * is fixed at 20 for every row.
     */
    public static ArrayList<CountryItem> getCountriesShare(Context c)
    {
        // The caller's name is saved, LOCAL.sqlite is selected and Utils.initDatabase runs before
        // dbHandler is used. The same steps, followed by restoring the saved name and calling
        // initDatabase again, frame each method here that names a database.
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        ArrayList<CountryItem> allCountryItems = new ArrayList<CountryItem>();
        String selectQuery = String.format("SELECT * FROM Countries ORDER BY countryName ASC");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                CountryItem countryItem = new CountryItem();
                countryItem.countryId = Integer.parseInt(cursor.getString(0));
                countryItem.countryName = cursor.getString(1);
                if(cursor.getString(2).length() == 0)
                    countryItem.countryCode = -1;
                else
                    countryItem.countryCode = Integer.parseInt(cursor.getString(2));
                countryItem.phoneNumberLength = 20;
                countryItem.currencyName = cursor.getString(4);
                allCountryItems.add(countryItem);
            }while(cursor.moveToNext());
            cursor.close();
            // Putting the saved name back lets later calls that do no swap of their own keep using
            // the database the caller chose.
            Constants.DB_NAME=dbname;
            Utils.initDatabase(c);
        }
        return allCountryItems;
    }

    /**
     * Every operators row from the current database, read as 0 country id, 1 operator id, 2 name.
     * There is no ORDER BY, so the order is whatever SQLite returns.
     */
    public static ArrayList<OperatorItem> getOperators()
    {
        ArrayList<OperatorItem> allOperatorItems = new ArrayList<OperatorItem>();
        String selectQuery = String.format("SELECT * FROM operators");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                OperatorItem operatorItem = new OperatorItem();
                operatorItem.countryId = Integer.parseInt(cursor.getString(0));
                operatorItem.operatorId = Integer.parseInt(cursor.getString(1));
                operatorItem.operatorName = cursor.getString(2);
                allOperatorItems.add(operatorItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allOperatorItems;
    }


    /**
     * Refills the static group list in NokMyGroupFragment. Each ContactGroupName row becomes a
     * MyGroupList with its id, its name, selection flag "f" and a member count taken from a second
     * query on ContactGroupData. Each item is added to both array_myGroupLists and
     * array_myGroupLists_temp.
     */
    public static void getgroups(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        // Clearing before the loop keeps a reload from listing each group twice in
        // array_myGroupLists.
        NokMyGroupFragment.array_myGroupLists.clear();
        String selectQuery = String.format("SELECT * FROM ContactGroupName");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        // The empty branch skips the loop when there is no cursor or no group. The restore below
        // sits outside the if, so the caller's database is put back in that case too.
        if(cursor == null || cursor.getCount()==0) {
        } else
        {
            cursor.moveToFirst();
            do
            {
                MyGroupList countacts_bean_topup = new MyGroupList();
                // The member count is the number of ContactGroupData rows whose groupId equals
                // this group's id (column 0). Example: three add_group_data calls under id 7 give
                // a count of "3". A member added twice is counted twice.
                String strcount=String.format("SELECT * FROM ContactGroupData WHERE groupId='%s'", escapeSql(cursor.getString(0)));

                Cursor cursor1 = dbHandler.executeRawSQL(strcount);
                Log.e(cursor.getString(1),""+cursor1.getCount());
                countacts_bean_topup.setGroup_id(cursor.getString(0));
                countacts_bean_topup.setGroup_name(cursor.getString(1));
                // The count is stored as text, built by concatenating it onto an empty string.
                countacts_bean_topup.setGropu_member_count(""+cursor1.getCount());
                countacts_bean_topup.setIs_selected("f");
                NokMyGroupFragment.array_myGroupLists.add(countacts_bean_topup);
                NokMyGroupFragment.array_myGroupLists_temp.add(countacts_bean_topup);
            }while(cursor.moveToNext());
            cursor.close();
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

    }



    /**
     * Walks ContactGroupName the same way as getgroups but returns the groups as
     * ContactsCreateGroupBean entries. number holds the member count, isselected is "t" and
     * is_group is "t". getAllcontacsforadd builds plain contacts with is_group "f", so a caller
     * that merges both lists can tell groups from contacts by that flag. This method also clears
     * NokMyGroupFragment.array_myGroupLists without refilling it.
     */
    public static ArrayList<ContactsCreateGroupBean> getgroupsforontacs(Context c)
    {
        ArrayList<ContactsCreateGroupBean> list=new ArrayList<>();
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        NokMyGroupFragment.array_myGroupLists.clear();
        String selectQuery = String.format("SELECT * FROM ContactGroupName");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        if(cursor == null || cursor.getCount()==0) {
        } else
        {
            cursor.moveToFirst();
            do
            {
                ContactsCreateGroupBean countacts_bean_topup = new ContactsCreateGroupBean();
                countacts_bean_topup.setName(cursor.getString(1));
                String strcount=String.format("SELECT * FROM ContactGroupData WHERE groupId='%s'", escapeSql(cursor.getString(0)));

                Cursor cursor1 = dbHandler.executeRawSQL(strcount);
                Log.e(cursor.getString(1),""+cursor1.getCount());
                countacts_bean_topup.setGroupId(cursor.getString(0));
                countacts_bean_topup.setNumber(""+cursor1.getCount());
                countacts_bean_topup.setIsselected("t");
                countacts_bean_topup.setIs_group("t");

                list.add(countacts_bean_topup);
            }while(cursor.moveToNext());
            cursor.close();
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

        return list;
    }


    /**
     * Returns one group's members from LOCAL.sqlite, read with column 0 as name and column 1 as
     * number. That matches the name, number, groupId order that add_table_group creates. Returns
     * an empty list, not null, when the group has no rows, and gives the same rows as
     * getgroupdata1.
     */
    public static ArrayList<Contavta_bean_topup> getgroupscontacts(Context c,String id)
    {
        ArrayList<Contavta_bean_topup> list=new ArrayList<>();
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("SELECT * FROM ContactGroupData WHERE groupId='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        if(cursor == null || cursor.getCount()==0) {
        } else
        {
            cursor.moveToFirst();
            do
            {
                Contavta_bean_topup countacts_bean_topup = new Contavta_bean_topup();
                countacts_bean_topup.setName(cursor.getString(0));
                countacts_bean_topup.setNumber(cursor.getString(1));
                list.add(countacts_bean_topup);
            }while(cursor.moveToNext());
            cursor.close();
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

        return list;
    }

    /**
     * Appends only the numbers (column 1) of one group's members to the static
     * NokMyGroupDetails.group_contacts. The list is not cleared here, so a caller that wants just
     * this group's numbers has to clear it first.
     */
    public static void getgroupdata(Context c,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("SELECT * FROM ContactGroupData WHERE groupId='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        if(cursor == null || cursor.getCount()==0) {
        } else
        {
            cursor.moveToFirst();
            do
            {
                NokMyGroupDetails.group_contacts.add(cursor.getString(1));
            }while(cursor.moveToNext());
            cursor.close();
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

    }



    /**
     * The members of one group: name from column 0, number from column 1.
     */
    public static ArrayList<Contavta_bean_topup> getgroupdata1(Context c,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("SELECT * FROM ContactGroupData WHERE groupId='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        ArrayList<Contavta_bean_topup> arrayList=new ArrayList<>();
        arrayList.clear();
        // A missing cursor or an id with no member rows leaves arrayList empty, and the method
        // returns that empty list rather than null.
        if(cursor == null || cursor.getCount()==0) {
        } else
        {
            cursor.moveToFirst();
            do
            {
                Contavta_bean_topup contavta_bean=new Contavta_bean_topup();
                contavta_bean.setName(cursor.getString(0));
                contavta_bean.setNumber(cursor.getString(1));
                arrayList.add(contavta_bean);
            }while(cursor.moveToNext());
            cursor.close();
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

        return arrayList;
    }

    /**
     * Deletes one group's member rows only. The group's name row in ContactGroupName stays until
     * deletegroup runs, so removing a group completely takes both calls. Their order does not
     * matter, because neither statement reads the other table.
     */
    public static void deletegroupdata(Context c,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("delete from ContactGroupData where groupId='%s'", escapeSql(id));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Removes only the ContactGroupName row. Members stored under the same id stay in
     * ContactGroupData until deletegroupdata removes them, and getgroupscontacts still returns
     * them by that id.
     */
    public static void deletegroup(Context c,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("delete from ContactGroupName where groupId='%s'", escapeSql(id));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Renames a group in place. Member rows refer to the group by id, not by name, so they need no
     * change. An id with no row updates nothing, and no error is raised for it here.
     */
    public static void updategroup(Context c,String id,String name)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        // Both values are escaped. Example: a new name of Mum's becomes 'Mum''s' in the statement.
        String selectQuery = String.format("update ContactGroupName set groupName='%s' where groupId='%s'",escapeSql(name),escapeSql(id));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Operators of one country from the current database. The int id is formatted with %d inside
     * quotes, so 12 becomes countryId='12'.
     */
    public static ArrayList<OperatorItem> getOperators(int id)
    {
        ArrayList<OperatorItem> allOperatorItems = new ArrayList<OperatorItem>();
        String selectQuery = String.format("SELECT * FROM operators WHERE countryId='%d'", id);
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                OperatorItem operatorItem = new OperatorItem();
                // With zero rows, moveToFirst fails and getCount is 0, so this check skips the
                // reads. moveToNext then returns false, and the method returns an empty list
                // instead of reading a row that is not there.
                if(cursor.getCount() > 0)
                {
                    operatorItem.countryId = Integer.parseInt(cursor.getString(0));
                    operatorItem.operatorId = Integer.parseInt(cursor.getString(1));
                    operatorItem.operatorName = cursor.getString(2);
                    allOperatorItems.add(operatorItem);
                }
            }while(cursor.moveToNext());
            cursor.close();
        }

        return allOperatorItems;
    }

    /**
     * All countryOperators rows from the current database. Column 2, operatorTopUpCode, is
     * skipped; the add_c_o methods write it as an empty string. topupAmounts keeps its raw text
     * here, "null" placeholders included, because only getCountryOperator replaces them.
     */
    public static ArrayList<CountryOperatorItem> getCountryOperators()
    {
        ArrayList<CountryOperatorItem> allCountryOperatorItems = new ArrayList<CountryOperatorItem>();
        String selectQuery = String.format("SELECT * FROM countryOperators");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);

        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
                countryOperatorItem.countryId = Integer.parseInt(cursor.getString(0));
                countryOperatorItem.operatorId = Integer.parseInt(cursor.getString(1));
                countryOperatorItem.topupAmounts = cursor.getString(3);
                // The amount type is stored as text and parsed to an int here, matching how the
                // add_c_o methods write it through %s.
                countryOperatorItem.topupAmountType = Integer.parseInt(cursor.getString(4));
                allCountryOperatorItems.add(countryOperatorItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allCountryOperatorItems;
    }

    /**
     * Returns a fresh item when the query succeeds, from the row stored last (a refresh appends
     * new rows). Returns null when the handler gives back no cursor or no row matches.
     */
    public static CountryOperatorItem getCountryOperator(int countryId, int operatorId)
    {
        CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
        String selectQuery = String.format("SELECT * FROM countryOperators WHERE countryId='%d' and operatorId='%d'", countryId, operatorId);
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0)
        {
            countryOperatorItem = null;
        }
        else
        {
            cursor.moveToLast();
            countryOperatorItem.countryId = Integer.parseInt(cursor.getString(0));
            countryOperatorItem.operatorId = Integer.parseInt(cursor.getString(1));

            // "null" placeholders in the amounts are replaced by the country's currency
            countryOperatorItem.topupAmounts = cursor.getString(3).replace("null", String.valueOf(getCurrencyValue(countryId)));


            // A worked case for the replacement above: stored amounts "null10,null20" for a
            // country whose currency is USD become "USD10,USD20". When getCurrencyValue finds no
            // such country it returns null, String.valueOf turns that into "null", and the text
            // stays as stored.
            countryOperatorItem.topupAmountType = Integer.parseInt(cursor.getString(4));
            cursor.close();
        }

        return countryOperatorItem;
    }

    /**
     * Scans the result of getCountries for the first item whose id matches and returns its
     * currency name, or null when none matches. The answer therefore follows the branch in
     * getCountries: when DB_NAME is not LOCAL.sqlite, every country reports USD.
     */
    public static String getCurrencyValue(int countryId)
    {
        // Each call runs a full, sorted Countries query, and getCountryOperator triggers one per
        // lookup while its own cursor is still open.
        ArrayList<CountryItem> countryItemArray = getCountries();
        String currencyValue = null;

        for(int i=0; i < countryItemArray.size(); i++) {
            if (countryItemArray.get(i).countryId == countryId) {
                currencyValue = countryItemArray.get(i).currencyName;
                break;
            }
        }
        return currencyValue;

    }

    /**
     * All Coefficients rows, read by position in the order addcoefficients lists its insert
     * columns: operator id, operator name, country id, country name, gateway id, USD coefficient,
     * local coefficient. SQLite matches table names regardless of case, so the lowercase
     * coefficients table that addcoefficients writes is the one read here. Float.valueOf throws
     * NumberFormatException on text that is not a number.
     */
    public static ArrayList<CoefficientItem> getCoefficients()
    {
        ArrayList<CoefficientItem> allCoefficientItems = new ArrayList<CoefficientItem>();
        String selectQuery = String.format("SELECT * FROM Coefficients");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                CoefficientItem coefficientItem = new CoefficientItem();
                coefficientItem.operatorId = Integer.parseInt(cursor.getString(0));
                coefficientItem.operatorName = cursor.getString(1);
                coefficientItem.countryId = Integer.parseInt(cursor.getString(2));
                coefficientItem.countryName = cursor.getString(3);
                coefficientItem.gatewayId = Integer.parseInt(cursor.getString(4));
                coefficientItem.usdCoefficient = Float.valueOf(cursor.getString(5)).floatValue();
                coefficientItem.localCoefficient = Float.valueOf(cursor.getString(6)).floatValue();
                allCoefficientItems.add(coefficientItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allCoefficientItems;
    }

    /**
     * Returns the first row that matches all three ids, or null when there is no cursor or no
     * match. If rows are duplicated, for example after inserting twice without del_coefficient in
     * between, the first one SQLite returns wins; getCountryOperator takes the last one instead.
     */
    public static CoefficientItem getCoefficient(int countryId, int operatorId, int gatewayId)
    {
        CoefficientItem coefficientItem = null;
        String selectQuery = String.format("SELECT * FROM Coefficients WHERE countryId='%d' and operatorId='%d' and gatewayId='%d'", countryId, operatorId, gatewayId);
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0)
        {
            coefficientItem = null;
        }
        else
        {
            cursor.moveToFirst();
            coefficientItem = new CoefficientItem();
            coefficientItem.operatorId = Integer.parseInt(cursor.getString(0));
            coefficientItem.operatorName = cursor.getString(1);
            coefficientItem.countryId = Integer.parseInt(cursor.getString(2));
            coefficientItem.countryName = cursor.getString(3);
            coefficientItem.gatewayId = Integer.parseInt(cursor.getString(4));
            coefficientItem.usdCoefficient = Float.valueOf(cursor.getString(5)).floatValue();
            coefficientItem.localCoefficient = Float.valueOf(cursor.getString(6)).floatValue();
            cursor.close();
        }
        return coefficientItem;
    }

    /**
     * ExchangeRates rows in createExchangeRates' column order: country id, country name, currency
     * value, USD rate, and the second rate stored as nairaExchangeRate. Both rates are text parsed
     * with Float.valueOf.
     */
    public static ArrayList<ExchangeRateItem> getExchangeRates()
    {
        ArrayList<ExchangeRateItem> allExchangeRateItems = new ArrayList<ExchangeRateItem>();
        String selectQuery = String.format("SELECT * FROM ExchangeRates");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                ExchangeRateItem exchangeRateItem = new ExchangeRateItem();
                exchangeRateItem.countryId = Integer.parseInt(cursor.getString(0));
                exchangeRateItem.countryName = cursor.getString(1);
                exchangeRateItem.currencyValue = cursor.getString(2);
                exchangeRateItem.usdExchangeRate = Float.valueOf(cursor.getString(3)).floatValue();
                exchangeRateItem.nairaExchangeRate = Float.valueOf(cursor.getString(4)).floatValue();
                allExchangeRateItems.add(exchangeRateItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allExchangeRateItems;
    }

    /**
     * Reads the first three Gateways columns: id, name and currency. The minimum amount in column
     * 3 is read only by getmin_amnt. The id column is spelled gatewatId in the schema that
     * creategateways builds.
     */
    public static ArrayList<GatewayItem> getGateways()
    {
        ArrayList<GatewayItem> allGatewayItems = new ArrayList<GatewayItem>();
        String selectQuery = String.format("SELECT * FROM Gateways");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                GatewayItem gatewayItem = new GatewayItem();
                gatewayItem.gatewayId = Integer.parseInt(cursor.getString(0));
                gatewayItem.gatewayName = cursor.getString(1);
                gatewayItem.gatewayCurrency = cursor.getString(2);
                allGatewayItems.add(gatewayItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allGatewayItems;
    }

    /**
     * Languages rows as an int id from column 0 and a name from column 1, in the order SQLite
     * returns them.
     */
    public static ArrayList<LanguageItem> getLanguages()
    {
        ArrayList<LanguageItem> allLanguageItems = new ArrayList<LanguageItem>();
        String selectQuery = String.format("SELECT * FROM Languages");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                LanguageItem languageItem = new LanguageItem();
                languageItem.languageId = Integer.parseInt(cursor.getString(0));
                languageItem.languageName = cursor.getString(1);
                allLanguageItems.add(languageItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allLanguageItems;
    }

    /**
     * Looks up one product by country name and operator id in the current database and reads the
     * first matching row. Columns 4 to 9 are optional amounts: a column holding empty text becomes
     * -1, so callers treat -1 as no value. For example, a row whose bound columns are empty gets
     * all four bounds set to -1.
     */
    public static ProductItem getProduct(String  countryname, int operatorId)
    {
        ProductItem productItem = null;
        String selectQuery = String.format("SELECT * FROM Products WHERE countryName='%s' and operatorId='%d'", escapeSql(countryname), operatorId);
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null)
        {
            productItem = null;
        }
        else
        {
            cursor.moveToFirst();
            productItem = new ProductItem();
            productItem.productId = Integer.parseInt(cursor.getString(0));
            productItem.operatorId = Integer.parseInt(cursor.getString(1));
            productItem.operatorName = cursor.getString(2);
            productItem.countryName = cursor.getString(3);
            // The positions read here are 4 local face value, 5 USD face value, 6 local lower
            // bound, 7 local upper bound, 8 USD lower bound, 9 USD upper bound, the same order as
            // the column list in the insert in addproducts.
            if(cursor.getString(4).length() > 0)
              productItem.localFaceValue = Float.valueOf(cursor.getString(4));
            else
              productItem.localFaceValue = -1;

            if(cursor.getString(5).length() > 0)
               productItem.usdFaceValue = Float.valueOf(cursor.getString(5));
            else
               productItem.usdFaceValue = -1;

            if(cursor.getString(6).length() > 0)
               productItem.localLowerBound = Float.valueOf(cursor.getString(6));
            else
               productItem.localLowerBound = -1;

            if(cursor.getString(7).length() > 0)
               productItem.localUpperBound = Float.valueOf(cursor.getString(7));
            else
               productItem.localUpperBound = -1;

            if(cursor.getString(8).length() > 0)
               productItem.usdLowerBound = Float.valueOf(cursor.getString(8));
            else
               productItem.usdLowerBound = -1;

            if(cursor.getString(9).length() > 0)
               productItem.usdUpperBound = Float.valueOf(cursor.getString(9));
            else
               productItem.usdUpperBound = -1;


            cursor.close();
        }
        return productItem;
    }

    /**
     * Reads every Products row with the same column positions and the same -1 sentinel for empty
     * amount text as getProduct.
     */
    public static ArrayList<ProductItem> getProducts()
    {
        ArrayList<ProductItem> allProductItems = new ArrayList<ProductItem>();
        String selectQuery = String.format("SELECT * FROM Products");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor != null)
        {
            cursor.moveToFirst();
            do
            {
                ProductItem productItem = new ProductItem();
                productItem.productId = Integer.parseInt(cursor.getString(0));
                productItem.operatorId = Integer.parseInt(cursor.getString(1));
                productItem.operatorName = cursor.getString(2);
                productItem.countryName = cursor.getString(3);
                if(cursor.getString(4).length() > 0)
                    productItem.localFaceValue = Float.valueOf(cursor.getString(4));
                else
                    productItem.localFaceValue = -1;

                if(cursor.getString(5).length() > 0)
                    productItem.usdFaceValue = Float.valueOf(cursor.getString(5));
                else
                    productItem.usdFaceValue = -1;

                if(cursor.getString(6).length() > 0)
                    productItem.localLowerBound = Float.valueOf(cursor.getString(6));
                else
                    productItem.localLowerBound = -1;

                if(cursor.getString(7).length() > 0)
                    productItem.localUpperBound = Float.valueOf(cursor.getString(7));
                else
                    productItem.localUpperBound = -1;

                if(cursor.getString(8).length() > 0)
                    productItem.usdLowerBound = Float.valueOf(cursor.getString(8));
                else
                    productItem.usdLowerBound = -1;

                if(cursor.getString(9).length() > 0)
                    productItem.usdUpperBound = Float.valueOf(cursor.getString(9));
                else
                    productItem.usdUpperBound = -1;

                allProductItems.add(productItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        return allProductItems;
    }

    /**
     * Fills two static lists in SecondConfirmationFragment in step, so index i of ph_prefix
     * (column 1, phonePrefix) pairs with index i of fees (column 2, feeCoefficient). Neither list
     * is cleared first, so calling this twice appends the whole set a second time.
     */
    public static void get_fees() {

        String selectQuery = String.format("SELECT * FROM Fee_Coefficients");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if (cursor != null) {
            cursor.moveToFirst();
            do {
                SecondConfirmationFragment.ph_prefix.add(cursor.getString(1));
                SecondConfirmationFragment.fees.add(cursor.getString(2));
            } while (cursor.moveToNext());
            cursor.close();
        }
    }


    /**
     * Drops ExchangeRates from LOCAL.sqlite, then from USD.sqlite, and restores the caller's name
     * last. IF EXISTS lets it run when the table is absent. It issues the same statements as
     * dropexchnge, and createExchangeRates rebuilds the table afterwards.
     */
    public static void dropExchangeRates(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'ExchangeRates'");
        // The second drop repeats the first against USD.sqlite, so the two databases keep the same
        // set of tables.
        Constants.DB_NAME = "USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'ExchangeRates'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

    }

    /**
     * Drops Countries in both databases, with the same statements as dropcountrys. It is run
     * before createcountrytable, because a plain CREATE TABLE fails in SQLite when a table of that
     * name already exists.
     */
    public static void dropcountry(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Countries'");
        Constants.DB_NAME=   "USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Countries'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Drops Gateways in both databases. creategateways is the matching rebuild, and addgateways
     * fills the new table.
     */
    public static void dropgateways(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Gateways'");
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Gateways'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates Merchant_Balance with three text columns in both databases. The statement has no IF
     * NOT EXISTS, so SQLite rejects it if the table already exists in either database.
     */
    public static void create_merchant_balance(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Merchant_Balance (tansaction_id TEXT, balance TEXT, exchangerate TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE Merchant_Balance (tansaction_id TEXT, balance TEXT, exchangerate TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates Card_Details with columns id, card_description and pin in both databases.
     * drop_Card_Details_Table removes it again from both.
     */
    public static void Create_Card_Details_Table(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Card_Details (id TEXT, card_description TEXT, pin TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE Card_Details (id TEXT, card_description TEXT, pin TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Drops Card_Details in LOCAL.sqlite and USD.sqlite and then restores the caller's selection.
     * IF EXISTS lets the call run when the table was never created.
     */
    public static void drop_Card_Details_Table(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Card_Details'");
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Card_Details'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Writes one card row to LOCAL.sqlite and then the same row to USD.sqlite. get_Card_Details
     * reads LOCAL.sqlite. Nothing checks for an existing id, so adding the same card twice stores
     * two rows.
     */
    public static void Add_Card_Details(Context c,CardItem cardItem)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        // All three card fields are escaped; a null field is stored as the text null.
        String selectQuery = String.format("insert into Card_Details (id,card_description,pin)values ('%s', '%s', '%s')", escapeSql(cardItem.getId()), escapeSql(cardItem.getCard_description()),escapeSql(cardItem.getPin()));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("insert into Card_Details (id,card_description,pin)values ('%s', '%s', '%s')", escapeSql(cardItem.getId()), escapeSql(cardItem.getCard_description()),escapeSql(cardItem.getPin()));
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Reads every card from LOCAL.sqlite, taking id, description and pin from positions 0 to 2,
     * and marks each one unselected. Returns an empty list when there is no cursor or the table
     * has no rows.
     */
    public static ArrayList<CardItem> get_Card_Details(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        ArrayList<CardItem> allCardItem = new ArrayList<CardItem>();
        String selectQuery = String.format("SELECT * FROM Card_Details");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0) {
        }
        else
        {
            cursor.moveToFirst();
            do
            {
                CardItem cardItem = new CardItem();
                cardItem.setId(cursor.getString(0));
                cardItem.setCard_description(cursor.getString(1));
                cardItem.setPin(cursor.getString(2));
                cardItem.setSelected(false);
                allCardItem.add(cardItem);
            }while(cursor.moveToNext());
            cursor.close();
        }
        // The caller's database is restored on every path.
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);

        return allCardItem;
    }




    /**
     * Creates Merchant_Info with columns tansaction_id and info in both databases. Like the other
     * CREATE TABLE calls here, it has no IF NOT EXISTS guard.
     */
    public static void create_merchant_info(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Merchant_Info (tansaction_id TEXT, info TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE Merchant_Info (tansaction_id TEXT, info TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Appends a balance and exchange-rate row keyed by tansaction_id to both databases.
     * getmerchant_balance and getmerchant_exchange_rate return the last matching row, so a second
     * call for the same id supplies the values they return.
     */
    public static void addmerchantbalance(Context c, String id, String balance, String exchange_rate)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        String selectQuery = String.format("insert into Merchant_Balance (tansaction_id,balance,exchangerate)values ('%s', '%s','%s')", escapeSql(id), escapeSql(balance), escapeSql(exchange_rate));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("insert into Merchant_Balance (tansaction_id,balance,exchangerate)values ('%s', '%s','%s')", escapeSql(id), escapeSql(balance), escapeSql(exchange_rate));
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Appends an info row keyed by tansaction_id to both databases. getmerchant_info returns the
     * last matching row, so the newest info for an id is the one read back.
     */
    public static void addmerchantinfo(Context c, String id, String info)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        String selectQuery = String.format("insert into Merchant_Info (tansaction_id,info)values ('%s', '%s')", escapeSql(id), escapeSql(info));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("insert into Merchant_Info (tansaction_id,info)values ('%s', '%s')", escapeSql(id), escapeSql(info));
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Adds a group name row to LOCAL.sqlite only. The caller supplies the id and nothing enforces
     * uniqueness, so reusing an id makes getgroups list two groups that share one set of members.
     */
    public static void add_group(Context c,String id,String name)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        String selectQuery = String.format("insert into ContactGroupName (groupId,groupName)values ('%s', '%s')", escapeSql(id), escapeSql(name));
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Adds one member row to LOCAL.sqlite. The argument order name, number, id matches the
     * ContactGroupData columns. A member added twice is stored twice and counted twice by
     * getgroups.
     */
    public static void add_group_data(Context c,String name,String number,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        String strQuery=String.format("insert into ContactGroupData (name,number,groupId)values ('%s', '%s','%s')", escapeSql(name), escapeSql(number), escapeSql(id));
        dbHandler.executeSQL(strQuery);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates both group tables in LOCAL.sqlite with IF NOT EXISTS, so repeated calls leave
     * existing groups untouched. It has to run before the other group methods touch these tables.
     */
    public static void add_table_group(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        Log.e("adadd","addmerchantbalance");
        String strQuery = "CREATE TABLE IF NOT EXISTS ContactGroupName (groupId TEXT,groupName TEXT)";
        dbHandler.executeSQL(strQuery);

        String strQuery1 = "CREATE TABLE IF NOT EXISTS ContactGroupData (name TEXT,number TEXT,groupId TEXT)";
        dbHandler.executeSQL(strQuery1);

        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }




    /**
     * Creates Gateways in both databases with four text columns; the id column is spelled
     * gatewatId. addgateways and getmin_amnt use that spelling.
     */
    public static void creategateways(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Gateways (gatewatId TEXT, gatewayName TEXT, gatewayCurrency TEXT, gatewayMinimumAmount TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE Gateways (gatewatId TEXT, gatewayName TEXT, gatewayCurrency TEXT, gatewayMinimumAmount TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Drops ExchangeRates from both databases; its statements are the same as those of
     * dropExchangeRates.
     */
    public static void dropexchnge(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'ExchangeRates'");
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'ExchangeRates'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates ExchangeRates in both databases with five text columns, in the order
     * getExchangeRates reads them by position.
     */
    public static void createExchangeRates(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE ExchangeRates (countryId TEXT, countryname TEXT, currencyValue TEXT, usdExchangeRate TEXT, nairaExchangeRate TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE ExchangeRates (countryId TEXT, countryname TEXT, currencyValue TEXT, usdExchangeRate TEXT, nairaExchangeRate TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Drops Countries from both databases, the same as dropcountry, and restores the caller's name
     * afterwards.
     */
    public static void dropcountrys(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Countries'");
        Constants.DB_NAME=   "USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Countries'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Drops Contacts from LOCAL.sqlite only; USD.sqlite is not touched.
     */
    public static void dropcontacts(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'Contacts'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates Contacts in LOCAL.sqlite only, as (ContactsName, ContactsNumber). getAllcontacs and
     * getAllcontacsforadd read those two positions.
     */
    public static void createcontacts(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Contacts (ContactsName TEXT, ContactsNumber TEXT)";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Issues one insert per contact into LOCAL.sqlite, with name and number escaped. An empty list
     * only switches the database and restores it.
     */
    public static void addcontacts(Context c,ArrayList<Contavta_bean_topup> contacts)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < contacts.size(); i++) {
            String selectQuery = String.format("insert into Contacts (ContactsName, ContactsNumber)values ('%s', '%s')", escapeSql(contacts.get(i).getName()),escapeSql(contacts.get(i).getNumber()));
            dbHandler.executeSQL(selectQuery);
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }



    /**
     * Returns every Contacts row from LOCAL.sqlite as name (column 0) and number (column 1).
     * Returns an empty list when there is no cursor or no row.
     */
    public static  ArrayList<Contavta_bean_topup> getAllcontacs(Context c) {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        ArrayList<Contavta_bean_topup> allTransactionItems = new ArrayList<Contavta_bean_topup>();
        String selectQuery = "SELECT * FROM Contacts";
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0) {
        } else {
            cursor.moveToFirst();
            do {
                Contavta_bean_topup transactionItem = new Contavta_bean_topup();
                transactionItem.setName(cursor.getString(0));
                transactionItem.setNumber(cursor.getString(1));
                allTransactionItems.add(transactionItem);

            } while (cursor.moveToNext());
            cursor.close();
        }
        // The caller's database is restored on every path.
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
        return allTransactionItems;
    }


    /**
     * Returns the same rows as getAllcontacs, as ContactsCreateGroupBean entries with isselected
     * "t" and is_group "f". getgroupsforontacs marks groups with is_group "t", so the flag
     * separates the two kinds in a merged list.
     */
    public static  ArrayList<ContactsCreateGroupBean> getAllcontacsforadd(Context c) {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        ArrayList<ContactsCreateGroupBean> allTransactionItems = new ArrayList<ContactsCreateGroupBean>();
        String selectQuery = "SELECT * FROM Contacts";
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0) {
        } else {
            cursor.moveToFirst();
            do {
                ContactsCreateGroupBean transactionItem = new ContactsCreateGroupBean();
                transactionItem.setName(cursor.getString(0));
                transactionItem.setNumber(cursor.getString(1));
                transactionItem.setIsselected("t");
                transactionItem.setIs_group("f");

                allTransactionItems.add(transactionItem);

            } while (cursor.moveToNext());
            cursor.close();
        }
        // The caller's database is restored on every path.
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
        return allTransactionItems;
    }



    /**
     * Drops CostPerSMS in both databases before createcostpersms rebuilds it.
     */
    public static void dropcostpersms(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'CostPerSMS'");
        Constants.DB_NAME=   "USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.executeSQL("DROP TABLE IF EXISTS 'CostPerSMS'");
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates Countries with five TEXT columns in the order getCountries reads them. Because every
     * column is TEXT, the readers parse ids and lengths with Integer.parseInt.
     */
    public static void createcountrytable(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE Countries (countryId TEXT, countryname TEXT, countryCode TEXT, phoneNumberLength TEXT, currencyName TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE Countries (countryId TEXT, countryname TEXT, countryCode TEXT, phoneNumberLength TEXT, currencyName TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Creates CostPerSMS (id, countryname, cost) in both databases. getcost reads the cost from
     * position 2.
     */
    public static void createcostpersms(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE = "CREATE TABLE CostPerSMS (id TEXT, countryname TEXT, cost TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String CREATE_BOOK_TABLE1 = "CREATE TABLE CostPerSMS (id TEXT, countryname TEXT, cost TEXT )";
        dbHandler.executeSQL(CREATE_BOOK_TABLE1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Returns the cost text in column 2 of the first CostPerSMS row whose id matches, from the
     * current database. The int id is formatted with %d inside quotes.
     */
    public static String getcost(int country_id)
    {
        String selectQuery = String.format("SELECT * FROM CostPerSMS WHERE id='%d'", country_id);
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        String cost;
        if(cursor == null)
        {
            cost = null;
        }
        else
        {
            cursor.moveToFirst();
            cost=cursor.getString(2);
            cursor.close();
        }
        return cost;
    }



    /**
     * Takes three parallel lists indexed together: row i is built from element i of array_id,
     * array_name and array_cost. The size of array_id drives both loops, so the other two lists
     * must be at least that long, or get throws IndexOutOfBoundsException. All rows go to
     * LOCAL.sqlite first, then again to USD.sqlite.
     */
    public static void addcostpersms(Context c,ArrayList<String> array_id,ArrayList<String> array_name,ArrayList<String> array_cost)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < array_id.size(); i++) {
            String selectQuery = String.format("insert into CostPerSMS (id, countryname,cost)values ('%s', '%s', '%s')", escapeSql(array_id.get(i)), escapeSql(array_name.get(i)), escapeSql(array_cost.get(i)));
            dbHandler.executeSQL(selectQuery);
        }
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < array_id.size(); i++) {
            String selectQuery1 = String.format("insert into CostPerSMS (id, countryname,cost)values ('%s', '%s', '%s')", escapeSql(array_id.get(i)), escapeSql(array_name.get(i)), escapeSql(array_cost.get(i)));
            dbHandler.executeSQL(selectQuery1);
        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Empties the operators table in both databases with a DELETE that has no WHERE clause. A
     * following addopt then loads the full set instead of adding to old rows.
     */
    public static void del_operator(Context c,String country_id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("DELETE FROM operators");
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        dbHandler.openDatabase();
        String selectQuery1 = String.format("DELETE FROM operators");
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Empties coefficients in both databases. Without this, addcoefficients would append
     * duplicates, and getCoefficient would keep returning whichever matching row comes first.
     */
    public static void del_coefficient(Context c,String country_id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("DELETE FROM coefficients");
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("DELETE FROM coefficients");
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * Empties Products in both databases with a DELETE that has no WHERE clause, clearing the
     * table before addproducts reloads it.
     */
    public static void del_products(Context c,String country_name)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("DELETE FROM Products");
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("DELETE FROM Products");
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }
    /**
     * Empties Fee_Coefficients in both databases before add_fee reloads it.
     */
    public static void del_fee_coefficient(Context c)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("DELETE FROM Fee_Coefficients");
        dbHandler.executeSQL(selectQuery);
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery1 = String.format("DELETE FROM Fee_Coefficients");
        dbHandler.executeSQL(selectQuery1);
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }

    /**
     * The parameters are parallel lists, and row i is built from element i of each. The size of
     * operatorId drives every loop. The signature lists localup before localdown, but the insert
     * writes localdown into localLowerBound and localup into localUpperBound, and does the same
     * with usddown and usdup.
     */
    public static void addproducts(Context c,ArrayList<String> productid,ArrayList<String> operatorId,ArrayList<String> operatorName,ArrayList<String> countryName,ArrayList<String> localfaceval,ArrayList<String> usdfaceval,ArrayList<String> localup,ArrayList<String> localdown,ArrayList<String> usdup,ArrayList<String> usddown)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < operatorId.size(); i++)
        {
            String selectQuery = String.format("insert into Products (productId,operatorId,operatorName,countryName,localFaceValue,usdFaceValue,localLowerBound,localUpperBound,usdLowerBound,usdUpperBound)values ('%s', '%s', '%s','%s', '%s', '%s','%s','%s', '%s','%s')", escapeSql(productid.get(i)), escapeSql(operatorId.get(i)), escapeSql(operatorName.get(i)), escapeSql(countryName.get(i)),escapeSql(localfaceval.get(i)),escapeSql(usdfaceval.get(i)),escapeSql(localdown.get(i)),escapeSql(localup.get(i)),escapeSql(usddown.get(i)),escapeSql(usdup.get(i)));
            dbHandler.executeSQL(selectQuery);
            // The USD pass is nested in the LOCAL loop but starts only when i reaches the last
            // index, so each database gets each row once. For three rows, LOCAL gets rows 0, 1 and
            // 2, then at i = 2 USD gets rows 0, 1 and 2.
            if (i==operatorId.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int j=0;j<operatorId.size();j++) {
                    String selectQuery1 = String.format("insert into Products (productId,operatorId,operatorName,countryName,localFaceValue,usdFaceValue,localLowerBound,localUpperBound,usdLowerBound,usdUpperBound)values ('%s', '%s', '%s','%s', '%s', '%s','%s','%s', '%s','%s')", escapeSql(productid.get(j)), escapeSql(operatorId.get(j)), escapeSql(operatorName.get(j)), escapeSql(countryName.get(j)), escapeSql(localfaceval.get(j)), escapeSql(usdfaceval.get(j)), escapeSql(localdown.get(j)), escapeSql(localup.get(j)), escapeSql(usddown.get(j)), escapeSql(usdup.get(j)));

                    dbHandler.executeSQL(selectQuery1);

                    // After the final USD row, the startup flag and the dataget_3 preference are
                    // set, the caller's database is restored, and the progress dialog closes. An
                    // empty list runs the same steps after the loop.
                    if (j == operatorId.size() - 1) {
                        StartupSecondSettingActivity.isFinish2 = "True";
                        Pref.setIntValue(c, "dorromex", "dataget_3", 1);
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        if (TopupFragment.progress2 != null) TopupFragment.progress2.dismiss();
                    }
                }
            }

        }
        if (operatorId.size() == 0)
        {
            StartupSecondSettingActivity.isFinish2 = "True";
            Pref.setIntValue(c, "dorromex", "dataget_3", 1);
            Constants.DB_NAME=dbname;
            Utils.initDatabase(c);
            if (TopupFragment.progress2 != null) TopupFragment.progress2.dismiss();
        }
    }


    /**
     * Same LOCAL-then-USD nesting as addproducts. After the final USD row it sets isFinish and the
     * dataget_1 preference, restores the caller's database and dismisses TopupFragment.progress.
     * It inserts into lowercase coefficients, which SQLite treats as the same table as
     * Coefficients.
     */
    public static void addcoefficients(Context c,ArrayList<String> operatorId,ArrayList<String> operatorName,ArrayList<String> countryId,ArrayList<String> countryName,ArrayList<String> gatewayId,ArrayList<String> usdCoefficient,ArrayList<String> localCoefficients)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < operatorId.size(); i++)
        {
            String selectQuery = String.format("insert into coefficients (operatorId,operatorName,countryId,countryName,gatewayId,usdCoefficient,localCoefficient)values ('%s', '%s', '%s','%s', '%s', '%s','%s')", escapeSql(operatorId.get(i)), escapeSql(operatorName.get(i)), escapeSql(countryId.get(i)), escapeSql(countryName.get(i)),escapeSql(gatewayId.get(i)),escapeSql(usdCoefficient.get(i)),escapeSql(localCoefficients.get(i)));
            dbHandler.executeSQL(selectQuery);
            // The USD loop begins only after the last LOCAL insert, so a failure partway through
            // leaves USD.sqlite without any of the new rows.
            if (i==operatorId.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int j=0;j<operatorId.size();j++)
                {
                    String selectQuery1 = String.format("insert into coefficients (operatorId,operatorName,countryId,countryName,gatewayId,usdCoefficient,localCoefficient)values ('%s', '%s', '%s','%s', '%s', '%s','%s')", escapeSql(operatorId.get(j)), escapeSql(operatorName.get(j)), escapeSql(countryId.get(j)), escapeSql(countryName.get(j)),escapeSql(gatewayId.get(j)),escapeSql(usdCoefficient.get(j)),escapeSql(localCoefficients.get(j)));
                    dbHandler.executeSQL(selectQuery1);
                    if (j==operatorId.size()-1)
                    {
                        StartupSecondSettingActivity.isFinish = "True";
                        Pref.setIntValue(c, "dorromex", "dataget_1", 1);
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        if (TopupFragment.progress != null) TopupFragment.progress.dismiss();
                    }
                }
            }
        }


    }

    /**
     * Loads operators with the same nesting as addproducts; opt_country_id's size drives the
     * loops. After the final USD row it sets isFinish3 and dataget_4, restores the caller's
     * database and dismisses TopupFragment.progress3. The insert spells the column OperatorName;
     * SQLite column names ignore case.
     */
    public static void addopt(Context c,ArrayList<String> opt_country_id,ArrayList<String> opt_opt_id,ArrayList<String> opt_opt_name)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < opt_country_id.size(); i++)
        {
            String selectQuery = String.format("insert into operators (countryId, operatorId,OperatorName)values ('%s', '%s', '%s')", escapeSql(opt_country_id.get(i)),escapeSql(opt_opt_id.get(i)),escapeSql(opt_opt_name.get(i)));
            dbHandler.executeSQL(selectQuery);
            if (i==opt_country_id.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int k=0;k<opt_country_id.size();k++)
                {
                    String selectQuery1 = String.format("insert into operators (countryId, operatorId,OperatorName)values ('%s', '%s', '%s')", escapeSql(opt_country_id.get(k)),escapeSql(opt_opt_id.get(k)),escapeSql(opt_opt_name.get(k)));
                    dbHandler.executeSQL(selectQuery1);
                    if (k==opt_country_id.size()-1)
                    {
                        StartupSecondSettingActivity.isFinish3 = "True";
                        Pref.setIntValue(c, "dorromex", "dataget_4", 1);
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        if (TopupFragment.progress3 != null) TopupFragment.progress3.dismiss();
                    }
                }
            }
        }
    }



    /**
     * Loads Fee_Coefficients with the same nesting: id, prefix, coefficient and update date as
     * parallel lists, with id's size driving the loops. The final USD row sets isFinish4 and
     * dataget_5, restores the caller's database and dismisses TopupFragment.progress3. get_fees
     * later reads the prefix and coefficient back.
     */
    public static void add_fee(Context c,ArrayList<String> id,ArrayList<String> phone_prefix,ArrayList<String> fee_co,ArrayList<String> update_date)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < id.size(); i++)
        {
            String selectQuery = String.format("insert into Fee_Coefficients (FeeId, phonePrefix,feeCoefficient,updatedDate)values ('%s', '%s', '%s', '%s')", escapeSql(id.get(i)),escapeSql(phone_prefix.get(i)),escapeSql(fee_co.get(i)),escapeSql(update_date.get(i)));
            dbHandler.executeSQL(selectQuery);
            if (i==id.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int k=0;k<id.size();k++)
                {
                    String selectQuery1 = String.format("insert into Fee_Coefficients (FeeId, phonePrefix,feeCoefficient,updatedDate)values ('%s', '%s', '%s', '%s')", escapeSql(id.get(k)),escapeSql(phone_prefix.get(k)),escapeSql(fee_co.get(k)),escapeSql(update_date.get(k)));
                    dbHandler.executeSQL(selectQuery1);
                    if (k==id.size()-1)
                    {
                        StartupSecondSettingActivity.isFinish4 = "True";
                        Pref.setIntValue(c, "dorromex", "dataget_5", 1);
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        if (TopupFragment.progress3 != null) TopupFragment.progress3.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Loads Gateways with the same nesting, driven by the size of gateway_curr, so gateways_id,
     * gateway_name and gateway_min must be at least that long. The final USD row sets isFinish1
     * and dataget_2, restores the caller's database and dismisses TopupFragment.progress1.
     */
    public static void addgateways(Context c,ArrayList<String> gateways_id,ArrayList<String> gateway_name,ArrayList<String> gateway_curr,ArrayList<String> gateway_min)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < gateway_curr.size(); i++)
        {
            String selectQuery = String.format("insert into Gateways (gatewatId, gatewayName,gatewayCurrency,gatewayMinimumAmount)values ('%s', '%s', '%s','%s')", escapeSql(gateways_id.get(i)), escapeSql(gateway_name.get(i)),escapeSql(gateway_curr.get(i)),escapeSql(gateway_min.get(i)));
            dbHandler.executeSQL(selectQuery);
            if (i==gateway_curr.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int k=0;k<gateway_curr.size();k++)
                {
                    String selectQuery1 = String.format("insert into Gateways (gatewatId, gatewayName,gatewayCurrency,gatewayMinimumAmount)values ('%s', '%s', '%s','%s')", escapeSql(gateways_id.get(k)), escapeSql(gateway_name.get(k)),escapeSql(gateway_curr.get(k)),escapeSql(gateway_min.get(k)));
                    dbHandler.executeSQL(selectQuery1);
                    if (k==gateway_curr.size()-1)
                    {
                        StartupSecondSettingActivity.isFinish1 = "True";
                        Pref.setIntValue(c, "dorromex", "dataget_2", 1);
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        if (TopupFragment.progress1 != null) TopupFragment.progress1.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Loads ExchangeRates with the same nesting, driven by the size of c_id. On the final USD row
     * it restores the caller's database before it sets isFinish5 and dataget_6 and dismisses
     * StartupFirstSettingFragment.progress1.
     */
    public static void addExchangeRates(Context c,ArrayList<String> c_id,ArrayList<String> c_name,ArrayList<String> c_value,ArrayList<String> c_usd,ArrayList<String> c_ngn)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < c_id.size(); i++)
        {
            String selectQuery = String.format("insert into ExchangeRates (countryId, countryname,currencyValue,usdExchangeRate,nairaExchangeRate)values ('%s', '%s', '%s', '%s', '%s')",escapeSql(c_id.get(i)),escapeSql(c_name.get(i)),escapeSql(c_value.get(i)),escapeSql(c_usd.get(i)),escapeSql(c_ngn.get(i)));
            dbHandler.executeSQL(selectQuery);
            if (i==c_id.size()-1)
            {
                Constants.DB_NAME="USD.sqlite";
                Utils.initDatabase(c);
                for (int k=0;k<c_id.size();k++)
                {
                    String selectQuery1 = String.format("insert into ExchangeRates (countryId, countryname,currencyValue,usdExchangeRate,nairaExchangeRate)values ('%s', '%s', '%s', '%s', '%s')",escapeSql(c_id.get(k)),escapeSql(c_name.get(k)),escapeSql(c_value.get(k)),escapeSql(c_usd.get(k)),escapeSql(c_ngn.get(k)));

                    dbHandler.executeSQL(selectQuery1);

                    if (k==c_id.size()-1)
                    {

                        // The restore comes before the flags here, the reverse of the other
                        // loaders. Neither the flag nor the preference write reads the database,
                        // so the order has no effect.
                        Constants.DB_NAME=dbname;
                        Utils.initDatabase(c);
                        StartupSecondSettingActivity.isFinish5 = "True";
                        Pref.setIntValue(c,"dorromex", "dataget_6", 1);
                        if (StartupFirstSettingFragment.progress1 != null) StartupFirstSettingFragment.progress1.dismiss();

                    }
                }
            }
        }
    }


    /**
     * Unlike the other bulk loaders, the two passes run one after the other and the restore
     * follows them without any condition. No flag or dialog is touched, and empty lists only
     * switch the database and restore it.
     */
    public static void addcountry(Context c,ArrayList<String> c_id,ArrayList<String> c_name,ArrayList<String> c_code,ArrayList<String> c_phnolength,ArrayList<String> c_currency)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        for (int i = 0; i < c_id.size(); i++)
        {
            String selectQuery = String.format("insert into Countries (countryId, countryname,countryCode,phoneNumberLength,currencyName)values ('%s', '%s', '%s', '%s', '%s')",escapeSql(c_id.get(i)),escapeSql(c_name.get(i)),escapeSql(c_code.get(i)),escapeSql(c_phnolength.get(i)),escapeSql(c_currency.get(i)));
            dbHandler.executeSQL(selectQuery);

        }
        // The switch to USD.sqlite comes only after every LOCAL row has been written.
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        for (int j=0;j<c_id.size();j++)
        {
            String selectQuery1 = String.format("insert into Countries (countryId, countryname,countryCode,phoneNumberLength,currencyName)values ('%s', '%s', '%s', '%s', '%s')",escapeSql(c_id.get(j)),escapeSql(c_name.get(j)),escapeSql(c_code.get(j)),escapeSql(c_phnolength.get(j)),escapeSql(c_currency.get(j)));

            dbHandler.executeSQL(selectQuery1);

        }
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
    }


    /**
     * Inserts one full Transactions row into the current database. dateTime is written with the
     * pattern dd/MM/yyyy hh:mm a, and both getAllTransactions overloads parse it back with the
     * same pattern, so a change to one needs the same change in the others. Returns 0 when
     * executeSQL reports 0 and -1 for any other code.
     */
    public static int addTransaction(TransactionItem transactionItem) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        // Numeric fields go in through String.valueOf unescaped, since their decimal text holds no
        // quote. The formatted date is unescaped too, because the pattern's output contains none.
        String selectQuery = String.format("insert into Transactions (topup_type,topup, amount, paymentAmount, network, transactionId, dateTime, emailId, countryId, operatorId, gatewayId, currencyType, productId, paymentStatus, topupStatus, transactionStatus,countrySelectedIndex, operatorSelectedIndex,valueSelectedIndex, currencyValue) values ('%s','%s', '%s', '%s', '%s', '%s', '%s','%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",escapeSql(transactionItem.topup_type),escapeSql(transactionItem.phoneNumber), String.valueOf(transactionItem.topupAmount), String.valueOf(transactionItem.paymentAmount), escapeSql(transactionItem.network), escapeSql(transactionItem.transactionId), dateFormat.format(transactionItem.dateTime), escapeSql(transactionItem.emailId), String.valueOf(transactionItem.countryId), String.valueOf(transactionItem.operatorId), String.valueOf(transactionItem.gatewayId), escapeSql(transactionItem.currencyType), String.valueOf(transactionItem.productId), String.valueOf(transactionItem.paymentStatus), String.valueOf(transactionItem.topupStatus), escapeSql(transactionItem.transactionStatus),String.valueOf(transactionItem.countrySelectedIndex), String.valueOf(transactionItem.operatorSelectedIndex), String.valueOf(transactionItem.amountSelectedIndex), escapeSql(transactionItem.currencyValue));
        int ret_code = dbHandler.executeSQL(selectQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }


    /**
     * Writes a Transactions row with only id, time and the three statuses, leaving the topup
     * number column NULL. getAllTransactions uses that NULL to recognise these rows and reads only
     * those fields. Returns 0 or -1 like addTransaction.
     */
    public static int addNokTransactionid(NokMessageItem nokMessageItem) {
        Log.e("addNokTransactionid",""+nokMessageItem.paymentStatus);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        String selectQuery = String.format("insert into Transactions (transactionId,dateTime, paymentStatus, topupStatus, transactionStatus)values ('%s','%s','%s','%s','%s')",escapeSql(nokMessageItem.transactionId),dateFormat.format(nokMessageItem.dateTime),escapeSql(String.valueOf(nokMessageItem.paymentStatus)),escapeSql(String.valueOf(nokMessageItem.topupStatus)),escapeSql(String.valueOf(nokMessageItem.transactionStatus)));
        int ret_code = dbHandler.executeSQL(selectQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }


    /**
     * Stores message details in NokTransactions keyed by transactionId. gateway_type is always
     * empty, recipients gets the contact count, and transaction_type receives currencyValue. name
     * and numbers are stored as their toString text, which getnokTransaction strips of brackets
     * and splits on commas. Returns 0 when executeSQL reports 0, otherwise -1.
     */
    public static int addNokTransaction(NokMessageItem nokMessageItem) {
        Log.e("item.transactionId",nokMessageItem.transactionId);
        String selectQuery = String.format("insert into NokTransactions (transactionId,gateway_type, payment_gateway_id, transaction_amount, transaction_currency, transaction_email, recipients, sms_message, sender_country_code, sender_id, transaction_type,name,number) values ('%s','%s', '%s', '%s', '%s', '%s', '%s','%s', '%s', '%s', '%s','%s', '%s')",escapeSql(nokMessageItem.transactionId),"", String.valueOf(nokMessageItem.gatewayId), String.valueOf(nokMessageItem.Amount_charged), String.valueOf(nokMessageItem.currencyId), escapeSql(nokMessageItem.emailId),String.valueOf(nokMessageItem.noofcontacts),escapeSql(String.valueOf(nokMessageItem.message)),String.valueOf(nokMessageItem.sender_country_code),escapeSql(String.valueOf(nokMessageItem.senderid)),escapeSql(nokMessageItem.currencyValue),escapeSql(nokMessageItem.name.toString()),escapeSql(nokMessageItem.numbers.toString()));
        int ret_code = dbHandler.executeSQL(selectQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }

    /**
     * Reads LOCAL.sqlite whatever database is selected. Positions: 2 gateway id, 3 amount, 4
     * currency id, 5 email, 6 recipient count, 7 message, 8 sender country code, 9 sender id, 10
     * the value written from currencyValue, 11 names, 12 numbers. If several rows share the id,
     * the scalar fields end with the last row's values, while names and numbers accumulate across
     * all rows.
     */
    public static NokMessageItem getnokTransaction(Context c,String id)
    {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        // The item is created before the query, so an id with no row still returns an item, with
        // no field set from the table, rather than null.
        NokMessageItem transactionItem = new NokMessageItem();
        String selectQuery = String.format("SELECT * FROM NokTransactions WHERE transactionId='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if (cursor == null || cursor.getCount()==0) {

        } else {
              cursor.moveToFirst();
            do {
                Log.e("cursor.getString(0)",cursor.getString(0));


                transactionItem.transactionId=cursor.getString(0);


                transactionItem.gatewayId=Integer.parseInt(cursor.getString(2));

                transactionItem.Amount_charged=Float.valueOf(cursor.getString(3)).floatValue();
                transactionItem.currencyId=Integer.parseInt(cursor.getString(4));
                transactionItem.emailId=cursor.getString(5);
                transactionItem.message=cursor.getString(7);
                transactionItem.noofcontacts=Integer.parseInt(cursor.getString(6));
                transactionItem.sender_country_code=Integer.parseInt(cursor.getString(8));
                transactionItem.senderid=cursor.getString(9);
                transactionItem.currencyValue=cursor.getString(10);

                // Example: stored text "[Ann, Bo]" gives "Ann" and "Bo".
                String name1=cursor.getString(11).replace("[","");
                String name2=name1.replace("]","");

                String[] name=name2.split(",");
                for(int i=0;i<name.length;i++)
                    transactionItem.name.add(name[i].trim());

                // Numbers are parsed the same way as names, and the two lists are paired only by
                // position. A name or number that contains a comma splits into two entries and
                // shifts every later pair.
                String num1=cursor.getString(12).replace("[","");
                String num2=num1.replace("]","");
                String[] number=num2.split(",");

                for(int i=0;i<number.length;i++)
                transactionItem.numbers.add(number[i].trim());

                transactionItem.currencyValue=cursor.getString(10);
            }while (cursor.moveToNext()) ;
            cursor.close();
        }
        // The caller's database is restored on every path.
        Constants.DB_NAME=dbname;
        Utils.initDatabase(c);
        return transactionItem;
    }


    /**
     * Builds the transaction list from the current database, one entry per transaction id for full
     * rows. Full rows, with a value in column 1, are read across all 20 positions. Rows where
     * column 1 is NULL are the status-only rows from addNokTransactionid and carry only id, date
     * and statuses.
     */
    public static ArrayList<TransactionItem> getAllTransactions()
    { ArrayList<TransactionItem> allTransactionItems = new ArrayList<TransactionItem>();
        String selectQuery = "SELECT * FROM Transactions ORDER BY DATE(dateTime) DESC";
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0) {
        } else {

            cursor.moveToFirst();
            do {
                // Column 1 holds the topup number that addTransaction writes. A NULL here marks a
                // status-only row.
                if(cursor.getString(1) != null)
                {
                    TransactionItem transactionItem = new TransactionItem();
                    transactionItem.topup_type=cursor.getString(0);
                    transactionItem.phoneNumber = cursor.getString(1);
                    transactionItem.topupAmount = Float.valueOf(cursor.getString(2)).floatValue();
                    transactionItem.paymentAmount = Float.valueOf(cursor.getString(3)).floatValue();
                    transactionItem.network = cursor.getString(4);
                    transactionItem.transactionId = cursor.getString(5);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                    try {
                        // Date text the pattern cannot parse is printed as a stack trace and
                        // leaves dateTime unset, rather than failing the whole list.
                        transactionItem.dateTime = dateFormat.parse(cursor.getString(6));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    transactionItem.emailId = cursor.getString(7);
                    // On full rows these integer columns are parsed without a null check, so a
                    // NULL in any of them throws NumberFormatException.
                    transactionItem.countryId = Integer.valueOf(cursor.getString(8)).intValue();
                    transactionItem.operatorId = Integer.valueOf(cursor.getString(9)).intValue();
                    transactionItem.gatewayId = Integer.valueOf(cursor.getString(10)).intValue();
                    transactionItem.currencyType = cursor.getString(11);
                    transactionItem.productId = Integer.valueOf(cursor.getString(12)).intValue();
                    transactionItem.paymentStatus = Integer.valueOf(cursor.getString(13)).intValue();
                    transactionItem.topupStatus = Integer.valueOf(cursor.getString(14)).intValue();
                    transactionItem.transactionStatus = cursor.getString(15);
                    Log.e(cursor.getString(13), cursor.getString(14));
                    transactionItem.operatorSelectedIndex = Integer.valueOf(cursor.getString(16)).intValue();
                    transactionItem.amountSelectedIndex = Integer.valueOf(cursor.getString(17)).intValue();
                    transactionItem.countrySelectedIndex = Integer.valueOf(cursor.getString(18)).intValue();
                    transactionItem.currencyValue = cursor.getString(19);
                    // Rows sharing a transaction id are merged into one multi-topup entry
                    int transCount = allTransactionItems.size();
                    // Example: full rows with ids A, B, A give two items. When the second A
                    // arrives, the first A is flagged ismultipletopup and the new row is dropped,
                    // so its amounts do not appear in any item.
                    for(int i = 0; i < allTransactionItems.size(); i++)
                    {
                        if(allTransactionItems.get(i).transactionId.equals(transactionItem.transactionId))
                        {
                            transCount = i;
                            allTransactionItems.get(i).ismultipletopup = true;
                            break;
                        }
                    }
                    if(transCount == allTransactionItems.size())
                        allTransactionItems.add(transactionItem);
                }
                else
                {
                    // Status-only rows skip the duplicate-id check and are always appended, with
                    // only the transaction id, statuses and date filled.
                    TransactionItem transactionItem = new TransactionItem();
                    transactionItem.transactionId = cursor.getString(5);
                    transactionItem.paymentStatus = Integer.valueOf(cursor.getString(13)).intValue();
                    transactionItem.topupStatus = Integer.valueOf(cursor.getString(14)).intValue();
                    transactionItem.transactionStatus = cursor.getString(15);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                    try {
                        transactionItem.dateTime = dateFormat.parse(cursor.getString(6));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    allTransactionItems.add(transactionItem);
                }
            } while (cursor.moveToNext());
            cursor.close();

        }
        return allTransactionItems;
    }


    /**
     * Reads every row into its own item, with no merging by transaction id and no ismultipletopup
     * flag. Each optional column is parsed only when it is not NULL, so status-only rows come
     * through with default numbers, paymentAmount 0 and null text fields. Columns 13 and 14 are
     * parsed without a check, so every row needs both statuses.
     */
    public static ArrayList<TransactionItem> getAllTransactions(String from_date)
    {   ArrayList<TransactionItem> allTransactionItems = new ArrayList<TransactionItem>();
        String selectQuery = "SELECT * FROM Transactions ORDER BY DATE(dateTime) DESC";
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if(cursor == null || cursor.getCount()==0) {
        } else {

            cursor.moveToFirst();
            do {

                TransactionItem transactionItem = new TransactionItem();
                transactionItem.topup_type=cursor.getString(0);
                transactionItem.phoneNumber = cursor.getString(1);
                if (cursor.getString(2) != null) {
                    transactionItem.topupAmount = Float.valueOf(cursor.getString(2)).floatValue();
                }
                if (cursor.getString(3) != null) {
                    transactionItem.paymentAmount = Float.valueOf(cursor.getString(3)).floatValue();
                }
                else
                {
                    transactionItem.paymentAmount =0.0F;
                }


                transactionItem.network = cursor.getString(4);
                transactionItem.transactionId = cursor.getString(5);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                try {
                    transactionItem.dateTime = dateFormat.parse(cursor.getString(6));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                transactionItem.emailId = cursor.getString(7);

                if (cursor.getString(8) != null) {
                    transactionItem.countryId = Integer.valueOf(cursor.getString(8)).intValue();
                }
                if (cursor.getString(9) != null) {
                    transactionItem.operatorId = Integer.valueOf(cursor.getString(9)).intValue();
                }
                if (cursor.getString(10) != null) {
                    transactionItem.gatewayId = Integer.valueOf(cursor.getString(10)).intValue();
                }

                transactionItem.currencyType = cursor.getString(11);

                if (cursor.getString(12) != null) {
                    transactionItem.productId = Integer.valueOf(cursor.getString(12)).intValue();
                }

                transactionItem.paymentStatus = Integer.valueOf(cursor.getString(13)).intValue();
                transactionItem.topupStatus = Integer.valueOf(cursor.getString(14)).intValue();
                transactionItem.transactionStatus = cursor.getString(15);
                if (cursor.getString(16) != null) {
                    transactionItem.operatorSelectedIndex = Integer.valueOf(cursor.getString(16)).intValue();
                }
                if (cursor.getString(17) != null) {
                    transactionItem.amountSelectedIndex = Integer.valueOf(cursor.getString(17)).intValue();
                }
                if (cursor.getString(18) != null) {
                    transactionItem.countrySelectedIndex = Integer.valueOf(cursor.getString(18)).intValue();
                }
                if (cursor.getString(19) != null) {
                    transactionItem.currencyValue = cursor.getString(19);

                }
                allTransactionItems.add(transactionItem);

            } while (cursor.moveToNext());
            cursor.close();

        }
        return allTransactionItems;
    }

    /**
     * Deletes every Transactions row with the item's id, so all rows of a merged multi-topup entry
     * go in one statement. Returns -1 when executeSQL reports a nonzero code, otherwise 0.
     */
    public static int deleteTransaction(TransactionItem transactionItem)
    {

        int ret_code1 = 0;
        try {
            String strQuery = String.format("delete from Transactions where transactionId='%s'", escapeSql(transactionItem.transactionId));
            int ret_code = dbHandler.executeSQL(strQuery);
            if (ret_code != 0) {
                ret_code1 = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret_code1;
    }


    /**
     * The NokTransactions counterpart of deleteTransaction. When addNokTransaction and
     * addNokTransactionid were called with the same item, both tables hold a row under that id,
     * and removing the message completely takes both deletes.
     */
    public static int deleteNOkTransaction(TransactionItem transactionItem)
    {
        Log.e("item.transactionId",transactionItem.transactionId);
        int ret_code1 = 0;
        try {
            String strQuery = String.format("delete from NokTransactions where transactionId='%s'", escapeSql(transactionItem.transactionId));
            int  ret_code = dbHandler.executeSQL(strQuery);
            if (ret_code != 0) {
                ret_code1 = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret_code1;
    }

    /**
     * Deletes by a bare id: every Transactions row with that transactionId is removed, and the 0
     * or -1 result follows the same rule as the item overload.
     */
    public static int deleteTransaction(String id)
    {

        int ret_code1 = 0;
        try {
            String strQuery = String.format("delete from Transactions where transactionId='%s'",escapeSql(id) );
            int  ret_code = dbHandler.executeSQL(strQuery);
            if (ret_code != 0) {
                ret_code1 = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret_code1;
    }


    /**
     * Deletes every NokTransactions row with the given id; the result is 0 or -1 by the same rule
     * as the other delete helpers.
     */
    public static int deleteNOkTransaction(String id)
    {

        int ret_code1 = 0;
        try {
            String strQuery = String.format("delete from NokTransactions where transactionId='%s'",escapeSql(id) );
            int  ret_code = dbHandler.executeSQL(strQuery);
            if (ret_code != 0) {
                ret_code1 = -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret_code1;
    }

    /**
     * Uses only the first item's id. The rows of a multi-topup share one transaction id, so that
     * single delete removes all of them.
     */
    public static int deleteTransactionmul(ArrayList<TransactionItem> multiTransactions)
    {
        try {
            String strQuery = String.format("delete from Transactions where transactionId='%s'", escapeSql(multiTransactions.get(0).transactionId));
            int ret_code = dbHandler.executeSQL(strQuery);
            if (ret_code != 0) {
                return -1;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Updates the three status columns of every row with the id. The two int statuses go in as
     * decimal text, so 1 becomes '1', the same form addTransaction stores. Returns 0 or -1 like
     * the insert helpers.
     */
    public static int updateTransaction(TransactionItem transactionItem) {
        String strQuery = String.format("update Transactions set topupStatus='%s', paymentStatus='%s', transactionStatus='%s' where transactionId='%s'",transactionItem.topupStatus, transactionItem.paymentStatus, escapeSql(transactionItem.transactionStatus), escapeSql(transactionItem.transactionId));
        int ret_code = dbHandler.executeSQL(strQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }

    /**
     * Clears Services in the current database only, unlike the del_ methods, which clear both
     * databases.
     */
    public static int deleteAllServiceUrls()
    {
        String strQuery = String.format("delete from Services");
        int ret_code = dbHandler.executeSQL(strQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }

    /**
     * sponsoredText is stored in the url6 column, and getServiceUrl and getServiceUrls read
     * position 7 back into sponsoredText. Ids go in as decimal text through String.valueOf.
     */
    public static int addServiceUrl(ServiceItem serviceItem) {
        String strQuery = String.format("insert into Services (countryId, operatorId, url1, url2, url3, url4, url5, url6)values ('%s', '%s', '%s', '%s', '%s', '%s','%s', '%s')", String.valueOf(serviceItem.countryId), String.valueOf(serviceItem.operatorId), escapeSql(serviceItem.url1), escapeSql(serviceItem.url2), escapeSql(serviceItem.url3), escapeSql(serviceItem.url4), escapeSql(serviceItem.url5), escapeSql(serviceItem.sponsoredText));
        int ret_code = dbHandler.executeSQL(strQuery);
        if (ret_code != 0) {ret_code = -1;} else {ret_code = 0;}
        return ret_code;
    }

    /**
     * Returns null when no row matches the operator id. With several matching rows, the loop
     * overwrites the same item, so the last row SQLite returns wins.
     */
    public static ServiceItem getServiceUrl(int opId){

        ServiceItem serviceItem = new ServiceItem();
        String selectQuery = String.format("SELECT * FROM Services WHERE operatorId='%s'", String.valueOf(opId));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if (cursor == null || cursor.getCount()==0) {
            serviceItem = null;
        } else {
            cursor.moveToFirst();
            do {
                serviceItem.countryId = Integer.parseInt(cursor.getString(0));
                serviceItem.operatorId = Integer.parseInt(cursor.getString(1));
                serviceItem.url1 = cursor.getString(2);
                serviceItem.url2 = cursor.getString(3);
                serviceItem.url3 = cursor.getString(4);
                serviceItem.url4 = cursor.getString(5);
                serviceItem.url5 = cursor.getString(6);
                serviceItem.sponsoredText = cursor.getString(7);
            } while (cursor.moveToNext()) ;
        }
        return serviceItem;
    }

    /**
     * Returns null, not an empty list, when Services has no rows, so callers must check for null
     * before iterating.
     */
    public static ArrayList<ServiceItem> getServiceUrls(){

        ArrayList<ServiceItem> serviceUrlItems = new ArrayList<ServiceItem>();
        String selectQuery = String.format("SELECT * FROM 'Services'");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        if (cursor == null || cursor.getCount()==0) {
            serviceUrlItems = null;
        } else {
            cursor.moveToFirst();
            do {
                ServiceItem serviceItem = new ServiceItem();
                serviceItem.countryId = Integer.parseInt(cursor.getString(0));
                serviceItem.operatorId = Integer.parseInt(cursor.getString(1));
                serviceItem.url1 = cursor.getString(2);
                serviceItem.url2 = cursor.getString(3);
                serviceItem.url3 = cursor.getString(4);
                serviceItem.url4 = cursor.getString(5);
                serviceItem.url5 = cursor.getString(6);
                serviceItem.sponsoredText = cursor.getString(7);
                serviceUrlItems.add(serviceItem);
            } while (cursor.moveToNext()) ;
            cursor.close();
        }
        return serviceUrlItems;
    }

    /**
     * Inserts one countryOperators row into LOCAL.sqlite, with operatorTopUpCode empty and the int
     * ids and type formatted through %s as decimal text. getCountryOperator reads the last
     * matching row, so a newer insert for the same pair takes precedence over older ones.
     */
    public static void add_c_o_local_local_face(Context c, CountryOperatorItem countryOperatorItem) {
        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="LOCAL.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("insert into countryOperators (countryId, operatorId,operatorTopUpCode,topUpAmounts,topUpAmountType)values ('%s', '%s', '%s', '%s', '%s')", countryOperatorItem.countryId, countryOperatorItem.operatorId,"", escapeSql(countryOperatorItem.topupAmounts),countryOperatorItem.topupAmountType);
        dbHandler.executeSQL(selectQuery);
    }
    /**
     * The USD.sqlite counterpart of add_c_o_local_local_face, writing the same five columns in the
     * same order.
     */
    public static void add_c_o_usd_local_face(Context c, CountryOperatorItem countryOperatorItem) {

        String dbname= Constants.DB_NAME;
        Constants.DB_NAME="USD.sqlite";
        Utils.initDatabase(c);
        String selectQuery = String.format("insert into countryOperators (countryId, operatorId,operatorTopUpCode,topUpAmounts,topUpAmountType)values ('%s', '%s', '%s', '%s', '%s')", countryOperatorItem.countryId, countryOperatorItem.operatorId, "", escapeSql(countryOperatorItem.topupAmounts), countryOperatorItem.topupAmountType);
        dbHandler.executeSQL(selectQuery);
    }

    /**
     * Returns the minimum amount text (column 3) for one gateway id in the current database. When
     * several rows match, the loop keeps overwriting amnt, so the last row returned wins.
     */
    public static String getmin_amnt(String id) {
        String selectQuery = String.format("SELECT * FROM Gateways WHERE gatewatId='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        String amnt;
        if (cursor == null) {
            amnt = null;
        } else {
            cursor.moveToFirst();
            do {
                amnt = cursor.getString(3);
            } while (cursor.moveToNext()) ;
            cursor.close();
        }
        return amnt;
    }

    /**
     * Returns the balance text in column 1 of the last matching Merchant_Balance row in the
     * current database, or null when none matches. addmerchantbalance writes to both databases, so
     * either selection finds the row.
     */
    public static String getmerchant_balance(String id) {
        Log.e("id", id);
        String selectQuery = String.format("SELECT * FROM Merchant_Balance WHERE tansaction_id='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        Log.e("size", "" + cursor.getCount());
        String amnt;
        if (cursor == null || cursor.getCount()==0) {
            amnt = null;
        } else {
            cursor.moveToFirst();
            do {
                amnt = cursor.getString(1);
            } while (cursor.moveToNext()) ;
            cursor.close();
        }
        return amnt;
    }


    /**
     * Returns the info text in column 1 of the last matching Merchant_Info row in the current
     * database, or null when there is no match.
     */
    public static String getmerchant_info(String id) {
        Log.e("id", id);
        String selectQuery = String.format("SELECT * FROM Merchant_Info WHERE tansaction_id='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        Log.e("size", "" + cursor.getCount());
        String amnt;
        if (cursor == null || cursor.getCount()==0) {
            amnt = null;
        } else {
            cursor.moveToFirst();
            do {
                amnt = cursor.getString(1);
            } while (cursor.moveToNext()) ;
            cursor.close();
        }
        return amnt;
    }

    /**
     * Returns the exchange-rate text in column 2 of the last Merchant_Balance row for the id, or
     * null when none matches. It reads the same row that getmerchant_balance reads.
     */
    public static String getmerchant_exchange_rate(String id) {

        String selectQuery = String.format("SELECT * FROM Merchant_Balance WHERE tansaction_id='%s'", escapeSql(id));
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        String amnt;
        if (cursor == null || cursor.getCount()==0) {
            amnt = null;
        } else {
            cursor.moveToFirst();
            do {
                amnt = cursor.getString(2);
            } while (cursor.moveToNext()) ;
            cursor.close();
        }
        return amnt;
    }


    /**
     * Logs every Merchant_Balance row as id...balance...rate under the tag Merchant_Balance, after
     * logging the row count. It returns nothing and changes no data.
     */
    public  static void get(){
        String selectQuery = String.format("SELECT * FROM 'Merchant_Balance'");
        Cursor cursor = dbHandler.executeRawSQL(selectQuery);
        Log.e("Merchant_Balance_getCount",""+cursor.getCount());
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Log.e("Merchant_Balance",cursor.getString(0)+"..."+cursor.getString(1)+"..."+cursor.getString(2));

            } while (cursor.moveToNext()) ;
            cursor.close();
        }
    }

}
