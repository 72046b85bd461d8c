/*
 * Checks that a Dto with one field of each field type keeps its values through a Parcel, through
 * Java serialization, and when turned into SQL column descriptions and ContentValues. Car builds a
 * descriptor of seven fields, and car() fills each of them; the owner's name is set under the key
 * owner_name. The parcel and serialization tests compare the getValues() maps before and after the
 * trip, while the third test reads each field's type through the descriptor.
 */
package com.elrevo.lib.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.os.Parcel;

import com.elrevo.lib.dto.field.BooleanFieldType;
import com.elrevo.lib.dto.field.DateFieldType;
import com.elrevo.lib.dto.field.DoubleFieldType;
import com.elrevo.lib.dto.field.Field;
import com.elrevo.lib.dto.field.IdFieldWrapper;
import com.elrevo.lib.dto.field.IntegerFieldType;
import com.elrevo.lib.dto.field.LongFieldType;
import com.elrevo.lib.dto.field.ObjectFieldType;
import com.elrevo.lib.dto.field.StringFieldType;
import com.elrevo.lib.dto.parcel.DtoParcelableCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DtoFieldsTest {
	/** A Dto with a field of each type, the owner nested. */
	public static class Car extends Dto {
		/**
		 * The owner's fields are described once and shared by every Car; the object field below
		 * flattens them into the car, so the owner's name shows up as owner_name in values and
		 * columns.
		 */
		private static final DtoDescriptor OWNER = new DtoDescriptor() {
			protected void addFields(List<Field> fields) {
				fields.add(new Field<String>("name", new StringFieldType()));
			}
		};

		protected DtoDescriptor createDtoDescriptor() {
			return new DtoDescriptor() {
				protected void addFields(List<Field> fields) {
					// The id wrapper is what makes this column come out as "id INTEGER PRIMARY
					// KEY" rather than a plain INTEGER.
					fields.add(new Field<Integer>("id", new IdFieldWrapper<Integer>(new IntegerFieldType())));
					fields.add(new Field<String>("model", new StringFieldType()));
					fields.add(new Field<Double>("price", new DoubleFieldType()));
					fields.add(new Field<Long>("km", new LongFieldType()));
					fields.add(new Field<Boolean>("sold", new BooleanFieldType()));
					fields.add(new Field<Date>("made", new DateFieldType()));
					fields.add(new Field("owner", new ObjectFieldType(OWNER)));
				}
			};
		}
	}

	static Car car() {
		Car car = new Car();
		car.setValue("id", 7);
		car.setValue("model", "Sierra");
		car.setValue("price", 1.5);
		// A value beyond the int range, so each path is seen to keep the whole long.
		car.setValue("km", 12345678901L);
		car.setValue("sold", false);
		// The date field writes this same millisecond count into ContentValues, as the made check
		// at the end shows.
		car.setValue("made", new Date(1719762310000L));
		car.setValue("owner_name", "Ann");
		return car;
	}

	@Test
	public void dtoTravelsThroughParcel() {
		Car car = car();
		Parcel parcel = Parcel.obtain();
		car.writeToParcel(parcel, 0);
		// Rewinds the parcel; reading would otherwise start where writing stopped.
		parcel.setDataPosition(0);
		DtoParcelableCreator<Car> creator = new DtoParcelableCreator<Car>(Car.class);
		assertEquals(car.getValues(), creator.createFromParcel(parcel).getValues());
		// newArray must give an array typed Car[], not Object[].
		assertEquals(Car[].class, creator.newArray(2).getClass());
		// the one-argument write converts the fields as readFromParcel expects them
		car.setValue("sold", true);
		parcel = Parcel.obtain();
		car.writeToParcel(parcel);
		parcel.setDataPosition(0);
		assertEquals(car.getValues(), new Car().readFromParcel(parcel).getValues());
	}

	@Test
	public void dtoTravelsThroughJavaSerialization() throws Exception {
		Car car = car();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(car);
		}
		Car copy = (Car) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(car.getValues(), copy.getValues());
		// The copy still has seven fields, owner counting once though it adds the owner_name
		// value.
		assertEquals(7, copy.getDescriptor().getFields().size());
	}

	@Test
	public void fieldTypesDescribeSqlColumnsAndFillContentValues() {
		Car car = car();
		// A null model exercises writeToContentValues skipping null values.
		car.setValue("model", null);
		List<String> columns = new ArrayList<String>();
		ContentValues values = new ContentValues();
		for (Field field : car.getDescriptor().getFields()) {
			columns.add(field.getType().getSqlDescription(field.getName()));
			field.getType().writeToContentValues(car, field.getName(), values);
		}
		assertEquals("[id INTEGER PRIMARY KEY, model TEXT, price FLOAT, km INTEGER, sold BOOL, made DATE, owner_name TEXT]",
				columns.toString());
		// null values are left out
		assertFalse(values.containsKey("model"));
		// Seven columns minus the null model leave six entries.
		assertEquals(6, values.size());
		assertEquals((Integer) 7, values.getAsInteger("id"));
		assertEquals((Double) 1.5, values.getAsDouble("price"));
		assertEquals((Long) 12345678901L, values.getAsLong("km"));
		assertEquals(Boolean.FALSE, values.getAsBoolean("sold"));
		assertEquals((Long) 1719762310000L, values.getAsLong("made"));
		assertEquals("Ann", values.getAsString("owner_name"));
	}
}
