package com.pelvaro.wing;

import com.pelvaro.wing.types.Address;

/**
 * The client device: its name, the address it was seen at, and the address it reports itself.
 */
public class DeviceInfo
{
	private String clientName;
	private Address address;
	private Address clientSuppliedAddress;

	public DeviceInfo(String clientName, Address address, Address clientSuppliedAddress)
	{
		this.clientName = clientName;
		this.address = address;
		this.clientSuppliedAddress = clientSuppliedAddress;
	}

	public String getClientName()
	{
		return clientName;
	}

	/**
	 * @return the client-supplied address when it is trusted and present, else the observed one
	 */
	public Address getAddress(boolean trustClientSuppliedAddresses)
	{
		if (trustClientSuppliedAddresses && clientSuppliedAddress != null) {
			return clientSuppliedAddress;
		}
		return address;
	}
}
