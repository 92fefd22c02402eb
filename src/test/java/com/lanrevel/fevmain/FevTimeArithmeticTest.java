package com.lanrevel.fevmain;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.casing.FevLookupExpression;
import com.lanrevel.fevparser.expression.computational.FevAddSubExpression;
import com.lanrevel.fevparser.expression.computational.FevDateTimeArithmeticExpression;
import com.lanrevel.fevparser.expression.computational.FevMultDivExpression;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevNameOfNumberExpression;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.Iterator;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * In the first period: the first fiscal year wrote the currency start signal, central's exchange
 * holds the home currency, a date expression adds weeks and hours to the current date, and time
 * quantities convert exactly where a decimal holds the result; a value's whole part is its long. The expression's type follows its
 * result: a date for days, a timestamp for weeks. A time format keeps its time zone source through
 * the stream. A rate in a currency the exchange does not hold is written and read back. A copied
 * expression's sign type or digit count is edited without changing the original's. A timestamp
 * is built in the time zone it is given, and to the whole second.
 */
class FevTimeArithmeticTest {
	@Test
	void startSignalDatePlusWeeksOrHoursAndExactTimeDifferences() throws Exception {
		FevProgramStart.startInFirstPeriod();
		Iterator<FevVersionedElement> currencyForms = FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList()
				.findNode(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE, new FevDBState(0, FevLocalMain.getLocalMain().getDBVersion())).getVersionedElementIterator();
		boolean startSignal = false;
		while (currencyForms.hasNext()) {
			startSignal |= currencyForms.next().getMasterForm().getFormName().equals(FevCurrencyExchangeDB.CURRENCY_EXCHANGE_START_SIGNAL_NAME);
		}
		assertTrue(startSignal);
		// Central's exchange, rebuilt once the home currency's form is committed, holds it.
		assertFalse(FevLocalMain.getLocalMain().getFevCentralInstanceMain(null).getCurrencyExchangeDB().getPeriodCurrencyExchangeForFirstPeriod().getCurrencies().isEmpty());

		// The expression editor's value entry and unit chooser: "Current date", "Add", 2 weeks.
		FevExecutionContext executionContext = new FevExecutionContext();
		FevDateTimeArithmeticExpression expression = new FevDateTimeArithmeticExpression(null);
		assertTrue(expression.getTypeOfExpressionResult(null).isDateType());
		FevDIUnitChooserState unitChooser = new FevDIUnitChooserState(expression);
		unitChooser.loadFromString(new FevString("unitChooser:unitChooser:Enter unit here"));
		expression.handleStateEventValueChange(null, null, expression.getStatefulValueFromLayoutableObject(null, "dateOrTimestampValue").clear().replaceDigit(2));
		expression.handleUnitSelectedClick(null, unitChooser, FevUnitDefinitions.timeWeek.getUnitID());
		FevTimestamp inTwoWeeks = ((FevTimestampExpressionResult) expression.eval(executionContext)).getTimestampResult();
		assertEquals(new FevDate().plus(14), inTwoWeeks.getFevDate());
		// Weeks give a timestamp, and the expression's type says so.
		assertTrue(expression.getTypeOfExpressionResult(null).isTimestampType());

		expression.handleStateEventValueChange(null, null, expression.getStatefulValueFromLayoutableObject(null, "dateOrTimestampValue").clear().replaceDigit(5));
		expression.handleUnitSelectedClick(null, unitChooser, FevUnitDefinitions.timeHour.getUnitID());
		FevTimestamp inFiveHours = ((FevTimestampExpressionResult) expression.eval(executionContext)).getTimestampResult();
		assertEquals(new FevDate().getTimestamp().getTime() + 5 * 3600 * 1000, inFiveHours.getTime());

		FevUnitValue hourLessNinetyMinutes = new FevUnitValue(FevValue.VALUE_ONE, FevUnitDefinitions.timeHour)
				.subtract(new FevUnitValue(new FevValue(90), FevUnitDefinitions.timeMinute), executionContext);
		assertEquals("-.5", hourLessNinetyMinutes.getValue().toString());
		assertEquals(-3, new FevValue("-3.7").toLongValue());
		FevUnitValue days = new FevTimestamp(350L * 86400 * 1000).difference(new FevTimestamp(0), FevUnitDefinitions.timeDay, executionContext);
		assertEquals("350", days.getValue().toString());

		// A rate in a currency the exchange does not hold is read back in that currency.
		FevRateUnit afghaniPerHour = new FevRateUnit(FevUnitDefinitions.currencyAfghanistanAfghani, FevUnitDefinitions.timeHour, 2, FevRoundingMethod.roundingMethodBankers);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(bytes);
		afghaniPerHour.write(out);
		out.flushStream();
		FevUnit read = FevUnit.constructFevUnitFromInputStream(FevInputStream.getWrappedStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(FevUnitDefinitions.currencyAfghanistanAfghani, ((FevRateUnit) read).getCurrencyUnit());

		// The expression editor's sign type choice and digit entry, used on a copy.
		for (FevExpression original : new FevExpression[] {new FevMultDivExpression(null), new FevAddSubExpression(null), new FevLookupExpression(null), new FevConstantExpression(null)}) {
			int signType = original.getChoiceValueFromLayoutableObject(null, "signType");
			FevExpression copy = original.copy(null);
			FevDIChoiceState choice = new FevDIChoiceState(copy);
			choice.loadFromString(new FevString("choice:signType:No sign;Minus sign;CR/DR;DR/CR;parentheses"));
			copy.handleStateEventChoiceClick(new FevParseContext(), choice, null);
			assertEquals((signType + 1) % 5, copy.getChoiceValueFromLayoutableObject(null, "signType"));
			assertEquals(signType, original.getChoiceValueFromLayoutableObject(null, "signType"), original.getClass().getSimpleName());
		}
		FevNameOfNumberExpression nameOfNumber = new FevNameOfNumberExpression(null);
		String digits = nameOfNumber.getNumberValueFromLayoutableObject(null, "digitsBefore").toString();
		FevNameOfNumberExpression nameOfNumberCopy = nameOfNumber.copy(null);
		FevDINumberEntryState digitsEntry = new FevDINumberEntryState(nameOfNumberCopy);
		digitsEntry.loadFromString(new FevString("numberEntry:digitsBefore"));
		nameOfNumberCopy.handleStateEventNumberEntryChange(new FevParseContext(), digitsEntry, 0, 5, 0);
		assertEquals("5", nameOfNumberCopy.getNumberValueFromLayoutableObject(null, "digitsBefore").toString().trim());
		assertEquals(digits, nameOfNumber.getNumberValueFromLayoutableObject(null, "digitsBefore").toString());
	}

	@Test
	void aTimeFormatKeepsItsTimeZoneSourceWhenSavedAndLoaded() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(bytes);
		new FevTimeTextBlockTermReportFormatSpec().getCopyWithNextTimeZoneSource().write(out);
		out.flushStream();
		assertTrue(FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(
				FevInputStream.getWrappedStream(new ByteArrayInputStream(bytes.toByteArray()))).isTimeZoneIdOfComputerEnteredOn());
	}

	@Test
	void aTimestampIsBuiltInTheTimeZoneItIsGiven() {
		assertEquals(new FevTimestamp(Instant.parse("2024-01-15T07:00:00Z").toEpochMilli()), FevGregorianCalendar.fevGregorianCalendar
				.getTimestampFromYMDHMS(2024, 0, 15, 12, 0, 0, TimeZone.getTimeZone("GMT+05:00")));
		assertEquals(new FevTimestamp(Instant.parse("2024-01-15T15:00:00Z").toEpochMilli()), FevGregorianCalendar.fevGregorianCalendar
				.getTimestampFromYMDHMSNoNull(2024, 0, 15, 12, 0, 0, TimeZone.getTimeZone("GMT-03:00")));
	}

	@Test
	void timestampsEnteredAnHourApartDifferByAnHour() {
		TimeZone zone = TimeZone.getTimeZone("GMT");
		FevGregorianCalendar.fevGregorianCalendar.getTimeStampOfEndOfPreviousMonth(new FevTimestamp(Instant.parse("2024-02-10T08:00:00.300Z").toEpochMilli()));
		FevTimestamp noon = FevGregorianCalendar.fevGregorianCalendar.getTimestampFromYMDHMS(2024, 0, 15, 12, 0, 0, zone);
		FevGregorianCalendar.fevGregorianCalendar.getTimeStampOfEndOfPreviousMonth(new FevTimestamp(Instant.parse("2024-02-10T08:00:00.200Z").toEpochMilli()));
		FevTimestamp one = FevGregorianCalendar.fevGregorianCalendar.getTimestampFromYMDHMSNoNull(2024, 0, 15, 13, 0, 0, zone);
		assertEquals(3600 * 1000, one.getTime() - noon.getTime());
	}
}
