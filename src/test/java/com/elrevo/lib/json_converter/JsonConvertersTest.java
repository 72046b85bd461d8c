/*
 * Checks three JSON converters against one contract. The converter from JsonConverterFactory.get()
 * reads a JSON object into a Car, whose fields are then read by name. It writes the Car back, and
 * reading that text again must give the same values. The Gson converter from GsonConverterFactory
 * writes and reads an ArticleDetails date in a fixed text pattern, and turns a date that does not
 * fit into ConvertException. The same factory with a UnixEraDateTimeConverter treats dates as
 * whole seconds. Every read takes a Reader, so each call wraps its text in a new StringReader.
 */
package com.elrevo.lib.json_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrevo.lib.dto.DtoFieldsTest.Car;
import com.valravel.dto.ArticleDetails;

import java.io.StringReader;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConvertersTest {
	/**
	 * Calendar months count from zero, so month 5 is written as 06 in the JSON strings below.
	 */
	private static final Date AFTERNOON = new GregorianCalendar(2024, 5, 30, 15, 45, 10).getTime();

	@Test
	public void jsonAndroidConverterMapsDtoFieldsByType() throws Exception {
		IJsonConverter converter = JsonConverterFactory.get().build();
		// km is beyond the int range, so it has to come back as a Long. The nested owner object is
		// expected under the flat key owner_name that is read below.
		String json = "{\"id\":7,\"model\":\"Sierra\",\"price\":1.5,\"km\":12345678901,\"sold\":true,"
				+ "\"made\":\"2024-06-30 15:45:10\",\"owner\":{\"name\":\"Ann\"}}";
		Car car = converter.fromJson(new StringReader(json), Car.class);
		assertEquals("Sierra", car.getValue("model"));
		assertEquals(12345678901L, (long) car.<Long>getValue("km"));
		assertEquals(true, car.getValue("sold"));
		assertEquals("Ann", car.getValue("owner_name"));
		// a date after noon keeps its hour both ways (HH, not hh)
		assertEquals(AFTERNOON, car.getValue("made"));
		String written = converter.toJson(car);
		assertTrue(written, written.contains("\"made\":\"2024-06-30 15:45:10\""));
		// Round trip: parsing the written text again must give an equal value map, so writing may
		// not drop or retype any field.
		assertEquals(car.getValues(), converter.fromJson(new StringReader(written), Car.class).getValues());
		// The first element has an id, a null model and an empty owner. The size check below shows
		// that only id is kept, so a null and an empty nested object add no keys.
		List<Car> cars = converter.fromJsonList(new StringReader("[{\"id\":1,\"model\":null,\"owner\":{}},{\"id\":2,\"owner\":{}}]"), Car.class);
		assertEquals(2, (int) cars.get(1).<Integer>getValue("id"));
		assertEquals(1, cars.get(0).getValues().size());
		// A JSON null in place of the array gives an empty list, not null.
		assertTrue(converter.fromJsonList(new StringReader("null"), Car.class).isEmpty());
	}

	@Test
	public void gsonConverterWritesFormattedDates() throws Exception {
		IJsonConverter converter = new GsonConverterFactory().build();
		ArticleDetails article = new ArticleDetails();
		article.setTitle("T");
		article.setFrmt_dt_published(AFTERNOON);
		String json = converter.toJson(article);
		// The exact string fixes the field order and shows that unset fields are left out of the
		// output.
		assertEquals("{\"title\":\"T\",\"frmt_dt_published\":\"2024-06-30 15:45:10\"}", json);
		assertEquals(AFTERNOON, converter.fromJson(new StringReader(json), ArticleDetails.class).getFrmt_dt_published());
		List<ArticleDetails> list = converter.fromJsonList(new StringReader("[" + json + "]"), ArticleDetails.class);
		assertEquals("T", list.get(0).getTitle());
		// A date string that does not fit the pattern must surface as ConvertException, in a
		// single-object read and in a list read alike.
		try {
			converter.fromJson(new StringReader("{\"frmt_dt_published\":\"yesterday\"}"), ArticleDetails.class);
			fail();
		} catch (ConvertException expected) {
		}
		try {
			converter.fromJsonList(new StringReader("[{\"frmt_dt_published\":\"yesterday\"}]"), ArticleDetails.class);
			fail();
		} catch (ConvertException expected) {
		}
	}

	@Test
	public void unixEraConverterReadsAndWritesSeconds() throws Exception {
		GsonConverterFactory factory = new GsonConverterFactory();
		// The date converter is swapped before build(), so the converter that is built uses
		// seconds instead of text.
		factory.setDateTimeConverter(new UnixEraDateTimeConverter());
		IJsonConverter converter = factory.build();
		String json = "{\"frmt_dt_published\":1719705600}";
		ArticleDetails article = converter.fromJson(new StringReader(json), ArticleDetails.class);
		// The JSON holds seconds and Date holds milliseconds, so the parsed value is the JSON
		// number times 1000.
		assertEquals(1719705600000L, article.getFrmt_dt_published().getTime());
		// Writing gives back the same text, so the converter divides by 1000 and writes a bare
		// number.
		assertEquals(json, converter.toJson(article));
	}
}
