/*
 * Holds the server addresses and last-fetch timestamps of one ACMS record and exposes them as a
 * positional insert array. It defines no key, and update values fall back to the base class null.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * Class for ACMS table.<br>
 * This table is used to hold information such as ACMS addresses.
 */
public class AcmsDto extends AbstractDto {
	public String urlPath;
	public String acmsAddress;
	public String downloadServerAddress;
	public String websocketServerHttpUrl;
	public String websocketServerWsUrl;
	public String contentVersionLastFetchDate;
	public String scheduleListLastFetchDate;

	public AcmsDto() {}

	/**
	 * Sets the five address fields from the arguments and starts both last-fetch dates as empty
	 * strings, whereas the no-argument constructor leaves them null.
	 */
	public AcmsDto(String urlPath, String acmsAddress, String downloadServerAddress, String websocketServerHttpUrl, String websocketServerWsUrl) {
		this.urlPath = urlPath;
		this.acmsAddress = acmsAddress;
		this.downloadServerAddress = downloadServerAddress;
		this.websocketServerHttpUrl = websocketServerHttpUrl;
		this.websocketServerWsUrl = websocketServerWsUrl;

		contentVersionLastFetchDate = "";
		scheduleListLastFetchDate = "";
	}

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				urlPath,
				acmsAddress,
				downloadServerAddress,
				websocketServerHttpUrl,
				websocketServerWsUrl,
				contentVersionLastFetchDate,
				scheduleListLastFetchDate
		};
	}

	/**
	 * A null key array makes AbstractDto.equals return false for every pair, even an object
	 * compared with itself, and compareTo ranks it below any DTO that has keys.
	 */
	@Override
	public String[] getKeyValues() {
		return null;
	}

}
