/*
 * Holds the head of a glove box as strings: booking number, time, consignee, phone, address,
 * description, and the box state with its id. The nested OrderBean carries one express line:
 * carrier name, tracking number, state text and state id. The head has no field of that type, so
 * the lines are held apart from it.
 */
package com.MIRIVO.sphhd.bean;

/**
 * The head of a glove box's detail: the booking and where it goes. Inside this class the name
 * OrderBean means the nested MyGloveHeadBean.OrderBean, one express line of the box.
 */
public class MyGloveHeadBean {
	private String BookingsNumber;
	private String GlovesTime;
	/**
	 * Consignee, phone and address are kept as three separate strings here, not as a
	 * ChooseAddressBean.
	 */
	private String Consignee;
	private String Phone;
	private String Address;
	private String GlovesDescription;
	// 盒子状态
	private String GlovesListState;
	// 盒子状态id
	private String GlovesListStateID;

	public String getBookingsNumber() {
		return BookingsNumber;
	}

	public void setBookingsNumber(String bookingsNumber) {
		BookingsNumber = bookingsNumber;
	}

	public String getGlovesTime() {
		return GlovesTime;
	}

	public void setGlovesTime(String glovesTime) {
		GlovesTime = glovesTime;
	}

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		Consignee = consignee;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getGlovesDescription() {
		return GlovesDescription;
	}

	public void setGlovesDescription(String glovesDescription) {
		GlovesDescription = glovesDescription;
	}

	public String getGlovesListState() {
		return GlovesListState;
	}

	public void setGlovesListState(String glovesListState) {
		GlovesListState = glovesListState;
	}

	public void setGlovesListStateID(String glovesListStateID) {
		GlovesListStateID = glovesListStateID;
	}

	/**
	 * Because the class is static, an express line can be created without any head bean, and a
	 * list of lines can be filled on its own.
	 */
	public static class OrderBean {
		private String ExpressName;
		private String ExpressNumber;
		/**
		 * The state text and the state id are set independently; nothing here keeps them matching.
		 */
		private String ExpressState;
		private String ExpressStateId;// "2" 高亮

		public String getExpressName() {
			return ExpressName;
		}

		public void setExpressName(String expressName) {
			ExpressName = expressName;
		}

		public String getExpressNumber() {
			return ExpressNumber;
		}

		public void setExpressNumber(String expressNumber) {
			ExpressNumber = expressNumber;
		}

		public String getExpressState() {
			return ExpressState;
		}

		public void setExpressState(String expressState) {
			ExpressState = expressState;
		}

		public String getExpressStateId() {
			return ExpressStateId;
		}

		public void setExpressStateId(String expressStateId) {
			ExpressStateId = expressStateId;
		}
	}
}
