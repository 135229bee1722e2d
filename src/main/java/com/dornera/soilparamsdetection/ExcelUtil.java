/*
 * Two static steps build one report. initExcel overwrites the file with a single sheet whose row 0
 * holds the column names. writeObjListToExcel then reopens that file, makes a writable copy and
 * fills rows from 1 down with the records. Both wrap jxl's write and read exceptions in
 * IOException, so callers handle a single failure type.
 */
package com.dornera.soilparamsdetection;

import android.content.Context;

import com.dornera.soilparamsdetection.bean.SoilElementBean;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the records to an .xls workbook: a header row, then one row a record.
 */
public class ExcelUtil {

    /**
     * Creates the workbook anew with one sheet holding the header row.
     */
    public static void initExcel(String fileName, String sheetName, String[] colName) throws IOException {
        // Creating the workbook replaces any file already at this path.
        WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));
        try {
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            // Nothing reaches the file until write is called, and close then releases it.
            workbook.write();
            workbook.close();
        } catch (WriteException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes each record as a row under the header of the workbook that initExcel made.
     */
    public static void writeObjListToExcel(List<SoilElementBean> objList, String fileName, Context c) throws IOException {
        File file = new File(fileName);
        try {
            Workbook existing = Workbook.getWorkbook(file);
            // A jxl Workbook is read-only, so a writable copy is built from it and written back
            // over the same file.
            WritableWorkbook workbook = Workbook.createWorkbook(file, existing);
            WritableSheet sheet = workbook.getSheet(0);
            for (int i = 0; i < objList.size(); i++) {
                SoilElementBean bean = objList.get(i);
                // Each call writes the whole list from row 1 down. The list must therefore hold
                // every record, because passing only new ones would overwrite the earliest rows.
                int row = i + 1;
                sheet.addCell(new Label(0, row, bean.getDescription()));
                sheet.addCell(new Label(1, row, bean.getDateTime()));
                // Columns 2 to 9 take this order, from temperature to fertility, and must match
                // the header names given to initExcel.
                double[] values = {bean.getValue_temp(), bean.getValue_hum(), bean.getValue_conductivity(), bean.getValue_ph(),
                        bean.getValue_N(), bean.getValue_P(), bean.getValue_K(), bean.getValue_feili()};
                for (int j = 0; j < values.length; j++) {
                    sheet.addCell(new Number(2 + j, row, values[j]));
                }
            }
            workbook.write();
            workbook.close();
            // The source workbook is closed only after the copy built from it has been written.
            existing.close();
        } catch (WriteException | BiffException e) {
            throw new IOException(e);
        }
    }
}
