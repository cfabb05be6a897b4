package com.MIRIVO.sphhd.bean;

/**
 * 相册: one album of the phone's pictures, with a cover picture and the number of pictures in it.
 * Two beans of the same album (dirName) are equal, so a set holds one bean per album.
 */
public class ChoosePicBean {
	private String dirName;// 相册名
	private String imagePath;// 封面
	private int count;// 图片数

	public ChoosePicBean(String dirName, String imagePath, int count) {
		this.dirName = dirName;
		this.imagePath = imagePath;
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChoosePicBean)) {
			return false;
		}
		String other = ((ChoosePicBean) o).dirName;
		return dirName == null ? other == null : dirName.equals(other);
	}

	@Override
	public int hashCode() {
		return dirName == null ? 0 : dirName.hashCode();
	}

	public String getDirName() {
		return dirName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
