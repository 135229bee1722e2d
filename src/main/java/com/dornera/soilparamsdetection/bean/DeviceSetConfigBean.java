/*
 * Holds device calibration settings as plain mutable fields, with one getter and one setter for
 * each field. Nothing validates, converts or range-checks a value, so whatever a caller sets is
 * returned unchanged. The field types differ and callers must narrow or widen to match: ints for
 * the three backup registers; shorts for the conductivity and N, P, K B values; floats for
 * temperature, humidity, pH, fertility and the mass-to-volume coefficient; and one byte for
 * tempTellTable.
 */
package com.dornera.soilparamsdetection.bean;

public class DeviceSetConfigBean {

	/**
	 * Three int backup registers, one each for N, P and K. A fresh instance holds 0 in each until
	 * a setter runs.
	 */
	private int BackupRegisterN;
	private int BackupRegisterP;
	private int BackupRegisterK;

	/**
	 * Temperature and humidity B values are floats, while conductivity and the N, P and K B values
	 * below are shorts, so those accept only -32768 to 32767 without the caller truncating.
	 */
	private float tempCalibrationValueB;
	private float humCalibrationValueB;
	private short conductivityCalibrationValueB;//电导值校正参数B
	private float phCalibrationValueB;//PH值校正参数B
	private short nCalibrationValueB;//N校准值
	private short pCalibrationValueB;//P校准值
	private short kCalibrationValueB;//K校准值
	private float qualityToVolumeCoefficient;//质量-体积换算系数
	/**
	 * Stored as a signed byte, so a value above 127 reads back negative unless the caller masks it
	 * with 0xFF.
	 */
	private byte tempTellTable;

	/**
	 * Fertility A and B are floats and default to 0.0f until set; nothing here combines them with
	 * any reading.
	 */
	private float fertilityCalibrationValueA;//肥力校准值A
	private float fertilityCalibrationValueB;//肥力校准值B

	public float getFertilityCalibrationValueA() {
		return fertilityCalibrationValueA;
	}

	public void setFertilityCalibrationValueA(float fertilityCalibrationValueA) {
		this.fertilityCalibrationValueA = fertilityCalibrationValueA;
	}

	public float getFertilityCalibrationValueB() {
		return fertilityCalibrationValueB;
	}

	public void setFertilityCalibrationValueB(float fertilityCalibrationValueB) {
		this.fertilityCalibrationValueB = fertilityCalibrationValueB;
	}

	public int getBackupRegisterN() {
		return BackupRegisterN;
	}

	/**
	 * Assigns to the capitalised field directly; the parameter differs only in case, so no this
	 * prefix is needed.
	 */
	public void setBackupRegisterN(int backupRegisterN) {
		BackupRegisterN = backupRegisterN;
	}

	public int getBackupRegisterP() {
		return BackupRegisterP;
	}

	public void setBackupRegisterP(int backupRegisterP) {
		BackupRegisterP = backupRegisterP;
	}

	public int getBackupRegisterK() {
		return BackupRegisterK;
	}

	public void setBackupRegisterK(int backupRegisterK) {
		BackupRegisterK = backupRegisterK;
	}

	public float getTempCalibrationValueB() {
		return tempCalibrationValueB;
	}

	public void setTempCalibrationValueB(float tempCalibrationValueB) {
		this.tempCalibrationValueB = tempCalibrationValueB;
	}

	public float getHumCalibrationValueB() {
		return humCalibrationValueB;
	}

	public void setHumCalibrationValueB(float humCalibrationValueB) {
		this.humCalibrationValueB = humCalibrationValueB;
	}

	public short getConductivityCalibrationValueB() {
		return conductivityCalibrationValueB;
	}

	public void setConductivityCalibrationValueB(short conductivityCalibrationValueB) {
		this.conductivityCalibrationValueB = conductivityCalibrationValueB;
	}

	public float getPhCalibrationValueB() {
		return phCalibrationValueB;
	}

	public void setPhCalibrationValueB(float phCalibrationValueB) {
		this.phCalibrationValueB = phCalibrationValueB;
	}

	public short getnCalibrationValueB() {
		return nCalibrationValueB;
	}

	public void setnCalibrationValueB(short nCalibrationValueB) {
		this.nCalibrationValueB = nCalibrationValueB;
	}

	public short getpCalibrationValueB() {
		return pCalibrationValueB;
	}

	public void setpCalibrationValueB(short pCalibrationValueB) {
		this.pCalibrationValueB = pCalibrationValueB;
	}

	public short getkCalibrationValueB() {
		return kCalibrationValueB;
	}

	public void setkCalibrationValueB(short kCalibrationValueB) {
		this.kCalibrationValueB = kCalibrationValueB;
	}

	public float getQualityToVolumeCoefficient() {
		return qualityToVolumeCoefficient;
	}

	public void setQualityToVolumeCoefficient(float qualityToVolumeCoefficient) {
		this.qualityToVolumeCoefficient = qualityToVolumeCoefficient;
	}

	public byte getTempTellTable() {
		return tempTellTable;
	}

	public void setTempTellTable(byte tempTellTable) {
		this.tempTellTable = tempTellTable;
	}


}
