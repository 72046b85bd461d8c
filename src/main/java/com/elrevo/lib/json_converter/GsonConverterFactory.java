/*
 * Builds Gson converters from settings that default to the formatted date converter and compact
 * output. Change the settings before calling build, because each converter takes the values
 * current at that call.
 */
package com.elrevo.lib.json_converter;

public class GsonConverterFactory extends JsonConverterFactory {
	private IDateTimeConverter dateTimeConverter = new FormattedDateTimeConverter();
	private boolean prettyPrinting = false;
	
	public IDateTimeConverter getDateTimeConverter() {
		return dateTimeConverter;
	}

	public void setDateTimeConverter(IDateTimeConverter dateTimeConverter) {
		this.dateTimeConverter = dateTimeConverter;
	}

	public boolean isPrettyPrinting() {
		return prettyPrinting;
	}

	public void setPrettyPrinting(boolean prettyPrinting) {
		this.prettyPrinting = prettyPrinting;
	}

	@Override
	public IJsonConverter build() {
		return new GsonConverter(dateTimeConverter, prettyPrinting);
	}
}
