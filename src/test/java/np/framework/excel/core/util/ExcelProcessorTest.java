/*
 * Tests drive ExcelProcessor through Export, a small subclass that owns a fresh HSSFWorkbook with
 * one sheet and hands each list item to a replaceable rows lambda. Each test builds titles,
 * headers, data rows, validations or merges through the processor's API. It then writes the
 * workbook to bytes and parses it back with POI, so the assertions check what was stored in the
 * file rather than objects in memory. Static helpers turn merged regions into A1-style strings,
 * cells into display text, and check the bordered header and value styles. Expected row indexes
 * trace where each binding method starts its data rows.
 */
package np.framework.excel.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

class ExcelProcessorTest {

    /**
     * A caller's subclass over its own workbook and sheet. bindingRow hands each item to rows.
     */
    static class Export<T> extends ExcelProcessor<T> {

        /**
         * Defaults to doing nothing, so tests that only build titles or headers need no lambda.
         * Data tests assign their own, which also receives the processor so it can call the add
         * and merge methods for the current item.
         */
        BiConsumer<Export<T>, T> rows = (p, t) -> { };

        Export(List<T> list) {
            super(list);
            HSSFWorkbook wb = new HSSFWorkbook();
            // Both are set before any test call, because every add, merge and validation the tests
            // make lands on this workbook and sheet.
            setWorkbook(wb).setSheet(wb.createSheet("导出"));
        }

        @Override
        public void bindingRow(T t) {
            // The binding loops call this once per list item; delegating to rows lets each test
            // pick the cells without declaring another subclass.
            rows.accept(this, t);
        }

        /**
         * Writes the workbook and reads its first sheet back through POI.
         */
        HSSFSheet written() throws IOException {
            // The round trip means styles, merged regions and validations are read back as
            // serialized, not as the live objects the processor still holds.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            getWorkbook().write(out);
            // Only the first sheet is returned; a test that adds a second sheet reaches it through
            // getWorkbook() on the result.
            return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        }
    }

    static List<String> regions(HSSFSheet sheet) {
        // Ranges come out in A1 form, so row numbers are one above the zero-based indexes used
        // elsewhere: rows 2..3 of column 0 read "A3:A4". The list keeps the order in which the
        // regions were added, and the tests rely on that order.
        return sheet.getMergedRegions().stream().map(CellRangeAddress::formatAsString).toList();
    }

    static HSSFCell cell(HSSFSheet sheet, int row, int column) {
        // Row and column are zero-based; getRow gives null for a row that was never created, so
        // this throws a NullPointerException there.
        return sheet.getRow(row).getCell(column);
    }

    static List<String> texts(HSSFRow row) {
        List<String> texts = new ArrayList<>();
        // Row iteration visits only cells that exist, so an index into this list equals the column
        // index only while no column before it is missing.
        row.forEach(cell -> texts.add(cell.toString()));
        return texts;
    }

    static Font font(HSSFCell cell) {
        // A cell style keeps only a font index, so the owning workbook is needed to resolve the
        // Font.
        return cell.getCellStyle().getFont(cell.getSheet().getWorkbook());
    }

    /**
     * The bordered, wrapped style that addValue(String) gives.
     */
    static void assertBoxed(HSSFCell cell, HorizontalAlignment alignment) {
        HSSFCellStyle cs = cell.getCellStyle();
        // All four borders are compared in one list so a failure shows every side at once.
        assertEquals(List.of(BorderStyle.THIN, BorderStyle.THIN, BorderStyle.THIN, BorderStyle.THIN),
                List.of(cs.getBorderTop(), cs.getBorderLeft(), cs.getBorderRight(), cs.getBorderBottom()));
        assertEquals(alignment, cs.getAlignment());
        assertEquals(VerticalAlignment.CENTER, cs.getVerticalAlignment());
        assertTrue(cs.getWrapText());
    }

    @Test
    void titleRows() throws IOException {
        // Two titles fill rows 0 and 1, and the header row is placed where wrapCursor points.
        // Three headers give the merges their width of columns A..C.
        Export<String> p = new Export<>(List.of());
        p.addTitle("总表\n第一周");
        p.addTitle("分表");
        p.setHeader(p.getSheet().createRow(p.wrapCursor()));
        for (int i = 0; i < 3; i++) {
            p.addHeader("列" + i, 2000);
        }
        // The two-argument title calls return 1 and then 2, and their widths 4000 and 3000 replace
        // the header widths of columns A and B, as the width assertion below shows.
        assertEquals(1, p.addCenterTitle("居中", 4000));
        assertEquals(2, p.addTitle("居左", 3000));
        p.addDescription("说明");
        p.addRemark("分组");
        p.mergeTitle();
        p.mergeTitle2();
        // Merges row index 3 (A4:C4) across the header width; the assertions below expect that
        // row's first cell to be left-aligned and bold.
        p.mergeTitle(3, true);
        p.mergeScheduleGroupName(4);

        HSSFSheet s = p.written();
        // Only the first title contains a line break, and it gets height 800 while the single-line
        // title gets 400.
        assertEquals(800, s.getRow(0).getHeight());
        assertEquals(HorizontalAlignment.CENTER_SELECTION, cell(s, 0, 0).getCellStyle().getAlignment());
        assertEquals(16, font(cell(s, 0, 0)).getFontHeightInPoints());
        assertEquals(400, s.getRow(1).getHeight());
        assertEquals(HorizontalAlignment.CENTER, cell(s, 1, 0).getCellStyle().getAlignment());
        assertEquals(16, font(cell(s, 1, 0)).getFontHeightInPoints());
        assertEquals(HorizontalAlignment.LEFT, cell(s, 1, 1).getCellStyle().getAlignment());
        assertTrue(font(cell(s, 1, 1)).getBold());
        assertEquals(List.of(4000, 3000), List.of(s.getColumnWidth(0), s.getColumnWidth(1)));
        assertEquals(List.of("A1:C1", "A2:C2", "A4:C4", "A5:C5"), regions(s));
        // After the merge, the right border is expected on C1, the region's last cell.
        assertEquals(BorderStyle.THIN, cell(s, 0, 2).getCellStyle().getBorderRight());
        assertEquals(HorizontalAlignment.LEFT, cell(s, 3, 0).getCellStyle().getAlignment());
        assertTrue(font(cell(s, 3, 0)).getBold());
        assertEquals(VerticalAlignment.CENTER, cell(s, 4, 0).getCellStyle().getVerticalAlignment());

        Export<String> report = new Export<>(List.of());
        // No header has been added here, so this mergeTitle adds no region; the only region on the
        // first sheet is the fixed A1:F1 from the next call.
        report.mergeTitle();
        report.mergeTitleForAnalysisReport();
        report.setSheet(report.getWorkbook().createSheet("二"));
        report.mergeTitleForAnalysisReport2();
        s = report.written();
        assertEquals(List.of("A1:F1"), regions(s));
        assertEquals(List.of("A1:I1"), regions(s.getWorkbook().getSheetAt(1)));

        Export<String> more = new Export<>(List.of());
        // Two header rows give a count list of [0, 0]. The list returned is mutable and is read
        // back by mergeTitleForMoreThanTwo, so setting its first entry to 4 yields A1:D1.
        more.setHeaderList(List.of(more.getSheet().createRow(1), more.getSheet().createRow(2)));
        assertEquals(List.of(0, 0), more.getHeaderCountList());
        more.getHeaderCountList().set(0, 4);
        more.mergeTitleForMoreThanTwo();
        assertEquals(List.of("A1:D1"), regions(more.written()));
    }

    @Test
    void headerRows() throws IOException {
        Export<String> p = new Export<>(List.of());
        HSSFSheet sheet = p.getSheet();
        p.setHeader(sheet.createRow(1));
        // addHeader returns the column count after the call: "编号" lands in column 0 and 1 is
        // returned.
        assertEquals(1, p.addHeader("编号", 2000));
        p.addHeader("对齐", 3000, HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        // Spans two columns, C and D, which produces the C2:D2 region and moves the next free
        // column to 4.
        p.addHeader("跨列", 1000, 2);
        // The explicit row and column form writes to column 7 of row 2 without advancing the
        // shared count. The next header therefore still goes to column 4.
        p.addHeader(sheet.createRow(2), 7, "指定", 2500, HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM);
        p.setHeader(sheet.createRow(3));
        // The count carries across setHeader calls: columns 0, 1 and 2..3 are taken, so this
        // two-line header goes to column 4 and returns 5. The line break gives its row height
        // 2000.
        assertEquals(5, p.addHeader2("说明\n两行", 4000));
        p.setHeader(sheet.createRow(4));
        // Continues at column 5 with the caller's style. customStyle(null) is expected to center
        // the cell, and this row gets height 600.
        p.addHeaderWithStyle("样式", 3500, p.customStyle(null));
        p.setHeader(sheet.createRow(5));
        p.setHeaderHeight((short) 700);

        HSSFSheet s = p.written();
        assertBoxedHeader(cell(s, 1, 0));
        assertEquals(HorizontalAlignment.LEFT, cell(s, 1, 1).getCellStyle().getAlignment());
        assertEquals(VerticalAlignment.TOP, cell(s, 1, 1).getCellStyle().getVerticalAlignment());
        assertEquals(List.of("C2:D2"), regions(s));
        assertEquals(HorizontalAlignment.RIGHT, cell(s, 2, 7).getCellStyle().getAlignment());
        assertBoxedHeader(cell(s, 2, 7));
        assertEquals(HorizontalAlignment.LEFT, cell(s, 3, 4).getCellStyle().getAlignment());
        assertEquals(List.of(2000, 3000, 4000, 3500, 2500),
                List.of(s.getColumnWidth(0), s.getColumnWidth(1), s.getColumnWidth(4), s.getColumnWidth(5), s.getColumnWidth(7)));
        assertEquals(List.of(2000, 600, 700),
                List.of((int) s.getRow(3).getHeight(), (int) s.getRow(4).getHeight(), (int) s.getRow(5).getHeight()));
        assertEquals(HorizontalAlignment.CENTER, cell(s, 4, 5).getCellStyle().getAlignment());

        Export<String> levels = new Export<>(List.of());
        // The second-level headers go to row 0 and the third-level headers to row 1; each level
        // keeps its own column count, so the two third-level headers go to columns 0 and 1.
        levels.setTwoHeader(levels.getSheet().createRow(0)).setThreeHeader(levels.getSheet().createRow(1));
        levels.addTwoHeader("二级", 2200);
        levels.addThreeHeader("三级", 2400);
        levels.addThreeHeader("三级", 2600);
        levels.setHeader(levels.getSheet().createRow(2));
        Map<Integer, Integer> widths = new HashMap<>();
        // Records a per-column length in widths: "abc中文" counts 1+1+1+2+2 = 7 under
        // ExcelProcessor.length, stored for column 0. The null text that follows records 6 for
        // column 1 while its width stays 3000.
        levels.addHeaderFullColumnWidth("abc中文", 3000, widths);
        levels.addHeaderFullColumnWidth(null, 3000, widths);
        levels.setColumnWidth(5, 5120);
        assertEquals(Map.of(0, 7, 1, 6), widths);
        s = levels.written();
        assertBoxedHeader(cell(s, 0, 0));
        assertBoxedHeader(cell(s, 1, 1));
        assertEquals(List.of(3000, 5120), List.of(s.getColumnWidth(1), s.getColumnWidth(5)));
    }

    static void assertBoxedHeader(HSSFCell cell) {
        // Checks the header style: thin top and bottom borders and a bold font named "黑体".
        assertEquals(BorderStyle.THIN, cell.getCellStyle().getBorderTop());
        assertEquals(BorderStyle.THIN, cell.getCellStyle().getBorderBottom());
        assertTrue(font(cell).getBold());
        assertEquals("黑体", font(cell).getFontName());
    }

    @Test
    void importTemplate() throws IOException {
        // A null list still lets bindingRowsWithDefaultRow run; the override writes one centered
        // "男" cell into the default row.
        Export<String> p = new Export<>(null) {
            @Override
            public void bindingDefaultRow(String t) {
                addValueForCenter("男");
            }
        };
        HSSFSheet sheet = p.getSheet();
        p.setHeader(sheet.createRow(1));
        // A header with options adds a list validation over its column for rows 2..502 (A3:A503).
        // The red-colour form also turns the header font red.
        p.addHeaderWithRedColor("性别", 3000, new String[]{"男", "女"});
        p.addHeader("状态", 3000, new String[]{"启用", "停用"});
        // A null or empty option array adds no validation, so columns C and D are absent from the
        // expected regions.
        p.addHeaderWithRedColor("备注", 3000, null);
        p.addHeader("编号", 3000, new String[0]);
        // Rows 2..502 in column 4 become E3:E503; the resulting validation is expected to be
        // TEXT_LENGTH, carry this prompt title and reject empty cells.
        sheet.addValidationData(ExcelProcessor.setDataValidationView(sheet, (short) 2, (short) 502, (short) 4, (short) 4, "提示", "请输入"));
        p.bindingRowsWithDefaultRow();

        HSSFSheet s = p.written();
        assertEquals(Font.COLOR_RED, font(cell(s, 1, 0)).getColor());
        assertEquals(Font.COLOR_NORMAL, font(cell(s, 1, 1)).getColor());
        List<HSSFDataValidation> validations = s.getDataValidations();
        assertEquals(List.of("A3:A503", "B3:B503", "E3:E503"), validations.stream()
                .map(v -> v.getRegions().getCellRangeAddress(0).formatAsString()).toList());
        assertEquals(List.of("男", "女"), Arrays.asList(validations.get(0).getValidationConstraint().getExplicitListValues()));
        assertEquals(List.of("启用", "停用"), Arrays.asList(validations.get(1).getValidationConstraint().getExplicitListValues()));
        HSSFDataValidation view = validations.get(2);
        assertEquals(DataValidationConstraint.ValidationType.TEXT_LENGTH, view.getValidationConstraint().getValidationType());
        assertEquals("提示", view.getPromptBoxTitle());
        assertFalse(view.getEmptyCellAllowed());
        // 1 is POI's DataValidation.ErrorStyle.WARNING.
        assertEquals(1, view.getErrorStyle());
        assertEquals(HorizontalAlignment.CENTER, cell(s, 2, 0).getCellStyle().getAlignment());
        // Only the first data row (index 2) gets the default cells; row 3 and the rows after it
        // exist but hold no cells.
        assertEquals(0, s.getRow(3).getPhysicalNumberOfCells());
        assertEquals(502, s.getLastRowNum());
        // Rows 1 through 502 exist, which is 502 rows; row 0 is never created because the header
        // sits on row 1.
        assertEquals(502, s.getPhysicalNumberOfRows());
    }

    @Test
    void dataRowsFromTheList() throws IOException {
        // Each binding is paired by position with the first data row it is expected to use, from 0
        // for bindingRowsSimple up to 4 for bindingRowsForThreeHeader.
        List<Consumer<Export<String>>> bindings = List.of(Export::bindingRowsSimple, Export::bindingFirstRow,
                Export::bindingRows, Export::bindingRowsReportForTwoHeader, Export::bindingRowsForTwoHeader,
                Export::bindingRowsReportForThreeHeader, Export::bindingRowsForThreeHeader);
        int[] firstRows = {0, 1, 2, 2, 3, 3, 4};
        for (int i = 0; i < firstRows.length; i++) {
            Export<String> p = new Export<>(List.of("甲", "乙"));
            p.rows = (q, t) -> q.addValue(t);
            bindings.get(i).accept(p);
            HSSFSheet s = p.written();
            // The two items must land on consecutive rows starting at that first row.
            assertEquals(List.of(firstRows[i], firstRows[i] + 1), List.of(s.getFirstRowNum(), s.getLastRowNum()));
            assertEquals("甲", cell(s, firstRows[i], 0).getStringCellValue());
        }
        // With a null list, these three bindings are expected to create no rows at all.
        for (Consumer<Export<String>> binding : List.of(bindings.get(3), bindings.get(4), bindings.get(5))) {
            Export<String> empty = new Export<>(null);
            binding.accept(empty);
            assertEquals(0, empty.written().getPhysicalNumberOfRows());
        }

        Export<String> header = new Export<>(List.of("甲", "乙"));
        // bindingRowsForHeader works on the sheet given to setWbSheet and starts its rows at index
        // 3. The lambda writes through getRow(), the row the binding has just made current.
        header.setWbSheet(header.getSheet());
        header.rows = (q, t) -> q.getRow().createCell(0).setCellValue(t);
        header.bindingRowsForHeader();
        HSSFSheet s = header.written();
        assertEquals(List.of(3, 4), List.of(s.getFirstRowNum(), s.getLastRowNum()));
        assertEquals("甲", cell(s, 3, 0).getStringCellValue());

        Export<String> week = new Export<>(List.of("甲", "乙"));
        week.rows = (q, t) -> q.addValue(t);
        week.addTitle("周报");
        // After the title on row 0, the week rows fill rows 1 and 2. Each rate method places the
        // value added after it on the next row, 3 and then 4.
        week.bindingRowsForHolidayProblemDeptWeek();
        week.addProblemDeptRate();
        week.addValue("50%");
        week.addProcessIndexAverageRate();
        week.addValue("80%");
        // The cursor reads 3 after both rate rows, even though the second rate value lands on row
        // 4.
        assertEquals(3, week.getCursor());
        s = week.written();
        assertEquals(List.of("周报", "甲", "乙", "50%", "80%"), List.of(cell(s, 0, 0).getStringCellValue(),
                cell(s, 1, 0).getStringCellValue(), cell(s, 2, 0).getStringCellValue(),
                cell(s, 3, 0).getStringCellValue(), cell(s, 4, 0).getStringCellValue()));
    }

    @Test
    void cellValuesAndStyles() throws IOException {
        Calendar calendar = new GregorianCalendar(2026, Calendar.JANUARY, 15);
        Date date = calendar.getTime();
        // More rows than an .xls holds cell styles (4000): each cell must reuse its style.
        Export<String> p = new Export<>(Collections.nCopies(4001, "值"));
        HSSFCellStyle given = p.getWorkbook().createCellStyle();
        short red = IndexedColors.RED.getIndex();
        // Every addValue overload is called once per item, so column i holds the same kind of cell
        // on every data row from 2 to 4002. The column indexes in the assertions follow the order
        // of these calls.
        p.rows = (q, t) -> {
            q.addValue(t);
            q.addValue(t, HorizontalAlignment.LEFT);
            q.addValue(t, (HorizontalAlignment) null);
            q.addValue(t, given);
            q.addValue("12", null, CellType.STRING);
            q.addValue(date, "yyyy-MM-dd");
            q.addDateValue(date, given);
            q.addValue(calendar);
            q.addValue(1.5d);
            // A null Double is expected to come back as an empty cell at column 9, with no
            // exception.
            q.addValue((Double) null);
            q.addValue(7L);
            q.addValue(Integer.valueOf(3));
            q.addValue(Boolean.TRUE);
            q.addValue(new HSSFRichTextString(t));
            // The Short argument chooses the fill: 0 gives a solid yellow foreground (column 14),
            // null leaves the cell unfilled (column 15).
            q.addValue(t, Short.valueOf((short) 0));
            q.addValue(t, (Short) null);
            // The third argument sets bold: 1 gives a bold red font and null a plain red one. The
            // unbolded cell also gets red borders.
            q.addValue(t, red, 1);
            q.addValue(t, red, null);
            q.addIntValue(5);
            q.addValueForCenter(t);
            q.addValueForCenter(t);
            q.addValueForCenterGreen(t);
            q.addValueForCenterYellow(t);
            q.addValueForWrapText(t);
            q.addValueForCenterAndWrap(t, given);
            q.addValueForMax(t, given);
            // A null value falls back to the given default, "-". A null default leaves the cell
            // empty, and a non-null value such as 4 is written as "4".
            q.addValueForDefaultValue(null, "-");
            q.addValueForDefaultValue(null, null);
            q.addValueForDefaultValue(4, "-");
        };
        p.bindingRows();
        HSSFCellStyle custom = p.customStyle(null);
        HSSFRow target = p.getSheet().createRow(5);
        // Row 5 also lies within the data rows 2..4002 written above; the assertions for row 5
        // only check cells written from here on.
        p.addValue("甲", target, 0, custom);
        // The line break and width are expected to give row height 600, column width 6000 and
        // wrapped text.
        p.addValue("第一行\n第二行", target, 1, custom, 6000);
        // A null value is written as an empty string in row 5, column 0, with the right-aligned
        // custom style.
        p.customSetStyleAndValue(p.customStyle(HorizontalAlignment.RIGHT), 5, 0, null);
        p.addValue("红", target, 2, p.getCellStyle(Map.of("fontColor", "red")));
        // Only "red" changes the font colour; "blue" is expected to leave the normal colour.
        p.addValue("黑", target, 3, p.getCellStyle(Map.of("fontColor", "blue")));

        HSSFSheet s = p.written();
        assertBoxed(cell(s, 2, 0), HorizontalAlignment.CENTER);
        assertBoxed(cell(s, 2, 1), HorizontalAlignment.LEFT);
        assertBoxed(cell(s, 2, 2), HorizontalAlignment.CENTER);
        short givenIndex = cell(s, 2, 3).getCellStyle().getIndex();
        assertEquals(CellType.STRING, cell(s, 2, 4).getCellType());
        assertEquals(date, cell(s, 2, 5).getDateCellValue());
        assertEquals("yyyy-MM-dd", cell(s, 2, 5).getCellStyle().getDataFormatString());
        assertBoxed(cell(s, 2, 5), HorizontalAlignment.CENTER);
        assertEquals(date, cell(s, 2, 6).getDateCellValue());
        assertEquals(date, cell(s, 2, 7).getDateCellValue());
        // Long, Integer and Boolean values come back as "7", "3" and "true", and a null Double
        // comes back as "".
        assertEquals(List.of("1.5", "", "7", "3", "true"), texts(s.getRow(2)).subList(8, 13));
        assertBoxed(cell(s, 2, 10), HorizontalAlignment.CENTER);
        assertEquals(CellType.STRING, cell(s, 2, 13).getCellType());
        assertEquals(IndexedColors.YELLOW.getIndex(), cell(s, 2, 14).getCellStyle().getFillForegroundColor());
        assertEquals(FillPatternType.SOLID_FOREGROUND, cell(s, 2, 14).getCellStyle().getFillPattern());
        assertEquals(FillPatternType.NO_FILL, cell(s, 2, 15).getCellStyle().getFillPattern());
        assertEquals(List.of(true, false), List.of(font(cell(s, 2, 16)).getBold(), font(cell(s, 2, 17)).getBold()));
        assertEquals(List.of(red, red), List.of(font(cell(s, 2, 16)).getColor(), font(cell(s, 2, 17)).getColor()));
        assertEquals(red, cell(s, 2, 17).getCellStyle().getLeftBorderColor());
        assertEquals(5.0, cell(s, 2, 18).getNumericCellValue());
        assertBoxed(cell(s, 2, 18), HorizontalAlignment.CENTER);
        assertBoxed(cell(s, 2, 19), HorizontalAlignment.CENTER);
        // Two centered values share one style index, so repeated calls reuse a style instead of
        // creating one per cell.
        assertEquals(cell(s, 2, 19).getCellStyle().getIndex(), cell(s, 2, 20).getCellStyle().getIndex());
        assertEquals(IndexedColors.LIGHT_GREEN.getIndex(), cell(s, 2, 21).getCellStyle().getFillForegroundColor());
        assertEquals(IndexedColors.LIGHT_YELLOW.getIndex(), cell(s, 2, 22).getCellStyle().getFillForegroundColor());
        assertTrue(cell(s, 2, 23).getCellStyle().getWrapText());
        assertEquals(BorderStyle.NONE, cell(s, 2, 23).getCellStyle().getBorderTop());
        assertEquals(List.of(givenIndex, givenIndex, givenIndex), List.of(cell(s, 2, 6).getCellStyle().getIndex(),
                cell(s, 2, 24).getCellStyle().getIndex(), cell(s, 2, 25).getCellStyle().getIndex()));
        assertEquals(List.of("-", "", "4"), texts(s.getRow(2)).subList(26, 29));
        // Row 4002 holds the last of the 4001 items. Equal indexes for columns 0..25 confirm that
        // styles are reused across rows as well as within a row.
        for (int i = 0; i < 26; i++) {
            assertEquals(cell(s, 2, i).getCellStyle().getIndex(), cell(s, 4002, i).getCellStyle().getIndex());
        }

        assertEquals(600, s.getRow(5).getHeight());
        assertEquals(6000, s.getColumnWidth(1));
        assertTrue(cell(s, 5, 1).getCellStyle().getWrapText());
        assertEquals("", cell(s, 5, 0).getStringCellValue());
        assertBoxed(cell(s, 5, 0), HorizontalAlignment.RIGHT);
        assertEquals(Font.COLOR_RED, font(cell(s, 5, 2)).getColor());
        assertEquals(Font.COLOR_NORMAL, font(cell(s, 5, 3)).getColor());
    }

    @Test
    void scoreAndPercentCells() throws IOException {
        Export<String> p = new Export<>(List.of("分"));
        p.rows = (q, t) -> {
            q.addValueForScore(12.345);
            q.addValueForScore(null);
            q.addValueForScoreForDefaultValue(null, "-");
            q.addValueForScoreAndPercent(85.5);
            q.addValueForScoreAndPercent(0.0);
            q.addValueForScoreAndPercent(null);
        };
        p.bindingRows();
        HSSFSheet s = p.written();
        // 12.345 is shown as "12.35" and 85.5 as "85.50%". A percent of 0.0 is shown as "0%"
        // without decimals, and null scores or percents come back as "".
        assertEquals(List.of("12.35", "", "-", "85.50%", "0%", ""), texts(s.getRow(2)));
        for (int i = 0; i < 6; i++) {
            assertBoxed(cell(s, 2, i), HorizontalAlignment.CENTER);
        }
    }

    /**
     * One item per data row: the parent id and the object id.
     */
    record Pair(long parent, long object) {
    }

    @Test
    void mergingRunsOfEqualRows() throws IOException {
        // Five items fill rows 2..6. The run "甲" covers rows 2..3 and "乙" covers rows 4..6, so
        // each column gets two regions, in the order the runs close.
        Export<String> p = new Export<>(List.of("甲", "甲", "乙", "乙", "乙"));
        HSSFCellStyle style = p.customStyle(HorizontalAlignment.LEFT);
        p.rows = (q, t) -> {
            q.addValueAndMergeCell(t, t);
            q.addValueAndMergeCell(t, t, style, 5);
        };
        p.bindingRows();
        HSSFSheet s = p.written();
        assertEquals(List.of("A3:A4", "B3:B4", "A5:A7", "B5:B7"), regions(s));
        // The two-argument merge keeps the default centered style; the four-argument form applies
        // the caller's left-aligned style.
        assertEquals(HorizontalAlignment.CENTER, cell(s, 2, 0).getCellStyle().getAlignment());
        assertEquals(HorizontalAlignment.LEFT, cell(s, 2, 1).getCellStyle().getAlignment());

        Export<Long> ids = new Export<>(List.of(1L, 1L, 2L, 2L));
        // bindingRowsForTwoHeader starts at row 3, so the runs 1,1 and 2,2 on rows 3..4 and 5..6
        // read A4:A5 and A6:A7.
        ids.rows = (q, id) -> q.mergeCellForTwoHeader(id, 0, 0);
        ids.bindingRowsForTwoHeader();
        assertEquals(List.of("A4:A5", "A6:A7"), regions(ids.written()));

        Export<Pair> pairs = new Export<>(List.of(new Pair(1, 10), new Pair(1, 10), new Pair(1, 11), new Pair(1, 11)));
        // Every parent is 1 while the object changes from 10 to 11 at row 4. The object run B3:B4
        // closes first, and the parent run A3:A6 closes before B5:B6 at the end of the list.
        pairs.rows = (q, pair) -> q.mergeCellForTwoType(pair.parent(), List.of(0), pair.object(), List.of(1), false);
        pairs.bindingRows();
        // A four-element list is read as first row, last row, first column, last column: rows 0..1
        // and columns 3..4 give D1:E2. The three-element list that follows adds nothing.
        pairs.mergeCell(List.of(0, 1, 3, 4));
        pairs.mergeCell(List.of(0, 1, 3));
        assertEquals(List.of("B3:B4", "A3:A6", "B5:B6", "D1:E2"), regions(pairs.written()));
    }

    @Test
    void descriptionAndRemarkRows() throws IOException {
        Export<String> p = new Export<>(List.of());
        p.addTitle("标题");
        // With the title on row 0, the description and remark rows follow one per call: row 1 is
        // 7pt and centered, row 2 is red and left-aligned, row 3 is the 7pt left remark, and row 4
        // takes the explicit height 900.
        p.addDescription("说明");
        p.addDescriptionTwo("红字说明");
        p.addRemark("备注");
        p.addDescriptionWithHeight("高说明", 900);
        p.setHeader(p.getSheet().createRow(10));
        for (int i = 0; i < 3; i++) {
            p.addHeader("列" + i, 2000);
        }
        // Only the last description row, index 4, is merged across the three header columns
        // (A5:C5). Calling mergeDescription a second time adds no duplicate region.
        p.mergeDescription();
        p.mergeDescription();

        HSSFSheet s = p.written();
        assertEquals(List.of(500, 600, 900), List.of((int) s.getRow(1).getHeight(), (int) s.getRow(2).getHeight(),
                (int) s.getRow(4).getHeight()));
        assertEquals(7, font(cell(s, 1, 0)).getFontHeightInPoints());
        assertEquals(HorizontalAlignment.CENTER, cell(s, 1, 0).getCellStyle().getAlignment());
        assertEquals(Font.COLOR_RED, font(cell(s, 2, 0)).getColor());
        assertEquals(HorizontalAlignment.LEFT, cell(s, 2, 0).getCellStyle().getAlignment());
        assertEquals(HorizontalAlignment.LEFT, cell(s, 3, 0).getCellStyle().getAlignment());
        assertEquals(7, font(cell(s, 3, 0)).getFontHeightInPoints());
        assertTrue(cell(s, 4, 0).getCellStyle().getWrapText());
        assertEquals(List.of("A5:C5"), regions(s));
    }

    @Test
    void mergeRunsAreKeptPerColumnAndCloseOnTheLastRow() throws IOException {
        // The merge key is kept per column. Column 0 keys X,X,X,Y merge rows 2..4 (A3:A5), and
        // column 1 keys 1,2,2,3 merge rows 3..4 (B4:B5).
        Export<String> p = new Export<>(List.of("X1", "X2", "X2", "Y3"));
        p.rows = (q, t) -> {
            q.addValueAndMergeCell(t, t.substring(0, 1));
            q.addValueAndMergeCell(t, t.substring(1));
        };
        p.bindingRows();
        assertEquals(List.of("A3:A5", "B4:B5"), regions(p.written()));

        Export<String> last = new Export<>(List.of("甲", "乙", "乙"));
        last.rows = (q, t) -> {
            // The "乙" run is still open when the list ends, so it closes on the last row as A4:A5.
            // The empty key in column 1 never merges, but its cells are still boxed and centered.
            q.addValueAndMergeCell(t, t);
            q.addValueAndMergeCell(t, "");
        };
        last.bindingRows();
        HSSFSheet s = last.written();
        assertEquals(List.of("A4:A5"), regions(s));
        assertBoxed(cell(s, 4, 1), HorizontalAlignment.CENTER);
    }

    @Test
    void mergeCellLeavesOneRowRunsAndClosesTheLastRunOnAnyStartRow() throws IOException {
        // With bindingRowsForTwoHeader starting at row 3, [1,2,2] leaves the lone 1 unmerged and
        // merges 2 on rows 4..5 (A5:A6). A single item produces no region.
        Map<List<Long>, List<String>> twoHeader = Map.of(
                List.of(1L, 2L, 2L), List.of("A5:A6"),
                List.of(1L), List.of());
        for (Map.Entry<List<Long>, List<String>> entry : twoHeader.entrySet()) {
            Export<Long> p = new Export<>(entry.getKey());
            p.rows = (q, id) -> q.mergeCellForTwoHeader(id, 0, 0);
            p.bindingRowsForTwoHeader();
            assertEquals(entry.getValue(), regions(p.written()));
        }
        Export<Long> rows = new Export<>(List.of(1L, 1L, 2L, 2L));
        rows.rows = (q, id) -> q.mergeCell(id, null, -1);
        rows.bindingRows();
        assertEquals(List.of("A3:A4", "A5:A6"), regions(rows.written()));

        List<Pair> pairs = List.of(new Pair(1, 10), new Pair(1, 10), new Pair(2, 20), new Pair(2, 21));
        // Objects 20 and 21 differ, so parent 2 gets A5:A6 with no matching B region. With merge
        // set to true, the rows start one lower, and every region shifts by one row.
        assertEquals(List.of("A3:A4", "B3:B4", "A5:A6"), twoTypeRegions(pairs, false));
        assertEquals(List.of("A4:A5", "B4:B5", "A6:A7"), twoTypeRegions(pairs, true));
        // A one-row run at the start is skipped while the next run of equal pairs, on rows 3..4,
        // still merges in both columns.
        assertEquals(List.of("A4:A5", "B4:B5"),
                twoTypeRegions(List.of(new Pair(1, 10), new Pair(2, 20), new Pair(2, 20)), false));
    }

    static List<String> twoTypeRegions(List<Pair> pairs, boolean merge) throws IOException {
        Export<Pair> p = new Export<>(pairs);
        p.rows = (q, pair) -> q.mergeCellForTwoType(pair.parent(), List.of(0), pair.object(), List.of(1), merge);
        if (merge) {
            p.bindingRowsForTwoHeader();
        } else {
            p.bindingRows();
        }
        return regions(p.written());
    }

    @Test
    void scoresRoundHalfUpFromTheirDecimalString() throws IOException {
        Export<String> p = new Export<>(List.of("分"));
        p.rows = (q, t) -> {
            // 2.675 has no exact double and lies just below 2.675, yet it rounds to 2.68, and
            // 1.005 rounds to 1.01. This rounding therefore starts from the decimal text, half-up;
            // -1.005 goes away from zero to -1.01.
            q.addValueForScore(2.675);
            q.addValueForScore(1.005);
            q.addValueForScore(-1.005);
            q.addValueForScore(0.004);
            q.addValueForScoreAndPercent(0.125);
            // Exactly 0.0 is shown as "0" while 0.004 shows "0.00". With a 0.0 score the default
            // "-" is not used; it replaces only null.
            q.addValueForScore(0.0);
            q.addValueForScoreForDefaultValue(0.0, "-");
        };
        p.bindingRows();
        HSSFSheet s = p.written();
        assertEquals(List.of("2.68", "1.01", "-1.01", "0.00", "0.13%", "0", "0"), texts(s.getRow(2)));
        assertBoxed(cell(s, 2, 5), HorizontalAlignment.CENTER);
        assertBoxed(cell(s, 2, 6), HorizontalAlignment.CENTER);
    }

    @Test
    void lengthCountsCharactersFromAlphaToFullWidthYenTwice() {
        // Characters from U+0391 through U+FFE5 count twice and all others once. Examples: "ab中文"
        // is 1+1+2+2 = 6, U+0390 just below the range counts 1, and U+FFE6 just above it counts 1.
        assertEquals(List.of(0, 6, 2, 1, 2, 1), List.of(ExcelProcessor.length(""), ExcelProcessor.length("ab中文"),
                ExcelProcessor.length("\u0391"), ExcelProcessor.length("\u0390"),
                ExcelProcessor.length("\uFFE5"), ExcelProcessor.length("\uFFE6")));
    }

    @Test
    void mergeDescriptionSkipsRowsThatAMergedRegionAlreadyTouches() throws IOException {
        // Each existing region, on the description row 1 and headers A..C: merged first, then
        // whether mergeDescription still adds A2:C2.
        Map<CellRangeAddress, Boolean> cases = Map.of(
                new CellRangeAddress(1, 1, 3, 4), true,
                new CellRangeAddress(0, 0, 0, 2), true,
                new CellRangeAddress(0, 2, 1, 1), false,
                new CellRangeAddress(1, 1, 2, 3), false);
        for (Map.Entry<CellRangeAddress, Boolean> entry : cases.entrySet()) {
            Export<String> p = new Export<>(List.of());
            p.addTitle("标题");
            p.addDescription("说明");
            p.setHeader(p.getSheet().createRow(5));
            for (int i = 0; i < 3; i++) {
                p.addHeader("列" + i, 2000);
            }
            // The existing region is added before mergeDescription, which then checks it against
            // the description row 1 and columns A..C. D2:E2 shares the row but not the columns,
            // and A1:C1 shares the columns but not the row, so both still allow A2:C2. B1:B3 and
            // C2:D2 cover part of that block, so the merge is skipped.
            p.getSheet().addMergedRegion(entry.getKey());
            p.mergeDescription();
            assertEquals(entry.getValue(), regions(p.written()).contains("A2:C2"), entry.getKey().formatAsString());
        }
        Export<String> single = new Export<>(List.of());
        single.addDescription("说明");
        single.setHeader(single.getSheet().createRow(5));
        single.addHeader("列", 2000);
        // With a single header column there is nothing to span, and no region is added.
        single.mergeDescription();
        assertEquals(List.of(), regions(single.written()));
    }
}
