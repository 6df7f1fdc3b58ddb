-- The shipped databases LOCAL.sqlite and USD.sqlite, built from this file by the build.
-- Every column is TEXT: the app writes quoted values and reads them back with getString.
-- The country list is the one the top-up server's stand-in (stubs/) serves.
CREATE TABLE Languages (languageId TEXT, languageName TEXT);
CREATE TABLE operators (countryId TEXT, operatorId TEXT, OperatorName TEXT);
CREATE TABLE countryOperators (countryId TEXT, operatorId TEXT, operatorTopUpCode TEXT, topUpAmounts TEXT, topUpAmountType TEXT);
CREATE TABLE Coefficients (operatorId TEXT, operatorName TEXT, countryId TEXT, countryName TEXT, gatewayId TEXT, usdCoefficient TEXT, localCoefficient TEXT);
CREATE TABLE Products (productId TEXT, operatorId TEXT, operatorName TEXT, countryName TEXT, localFaceValue TEXT, usdFaceValue TEXT, localLowerBound TEXT, localUpperBound TEXT, usdLowerBound TEXT, usdUpperBound TEXT);
CREATE TABLE Fee_Coefficients (FeeId TEXT, phonePrefix TEXT, feeCoefficient TEXT, updatedDate TEXT);
CREATE TABLE Transactions (topup_type TEXT, topup TEXT, amount TEXT, paymentAmount TEXT, network TEXT, transactionId TEXT, dateTime TEXT, emailId TEXT, countryId TEXT, operatorId TEXT, gatewayId TEXT, currencyType TEXT, productId TEXT, paymentStatus TEXT, topupStatus TEXT, transactionStatus TEXT, operatorSelectedIndex TEXT, valueSelectedIndex TEXT, countrySelectedIndex TEXT, currencyValue TEXT);
CREATE TABLE NokTransactions (transactionId TEXT, gateway_type TEXT, payment_gateway_id TEXT, transaction_amount TEXT, transaction_currency TEXT, transaction_email TEXT, recipients TEXT, sms_message TEXT, sender_country_code TEXT, sender_id TEXT, transaction_type TEXT, name TEXT, number TEXT);
CREATE TABLE Services (countryId TEXT, operatorId TEXT, url1 TEXT, url2 TEXT, url3 TEXT, url4 TEXT, url5 TEXT, url6 TEXT);
CREATE TABLE Countries (countryId TEXT, countryname TEXT, countryCode TEXT, phoneNumberLength TEXT, currencyName TEXT);

INSERT INTO Languages VALUES ('1', 'English');
INSERT INTO Languages VALUES ('2', 'French');

INSERT INTO Countries VALUES ('1', 'Ghana', '233', '9', 'GHS');
INSERT INTO Countries VALUES ('2', 'Kenya', '254', '9', 'KES');
INSERT INTO Countries VALUES ('3', 'Nigeria', '234', '10', 'NGN');

INSERT INTO operators VALUES ('1', '1', 'MTN Ghana');
INSERT INTO operators VALUES ('1', '2', 'Vodafone Ghana');
INSERT INTO operators VALUES ('2', '3', 'Safaricom');
INSERT INTO operators VALUES ('2', '4', 'Airtel Kenya');
INSERT INTO operators VALUES ('3', '5', 'MTN Nigeria');
INSERT INTO operators VALUES ('3', '6', 'Glo');
