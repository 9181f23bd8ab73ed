/*
 * Builds an .xls sheet with Apache POI from a list of items. Title, description, remark and header
 * rows come first. A binding loop then creates one data row per item and calls the bindingRow
 * hook, which fills cells through the addValue family; every such method writes into currentRow at
 * column cellCount and then advances cellCount, so the loops reset it to 0 for each row. Rows
 * above the data take their indices from cursor through wrapCursor, while most binding loops start
 * at a fixed row that must match how many rows sit above the data. The merge helpers run once per
 * data row, in row order, and keep run state in fields and maps that persist across calls. Styles
 * are either built per call or cached in fields and in maps keyed by alignment, date format,
 * colour or fill.
 */
package np.framework.excel.core.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFDataValidationHelper;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.RegionUtil;
import org.springframework.util.CollectionUtils;

/**
 * Excel导出
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class ExcelProcessor<T> {

    /**
     * 设置列宽
     * @param columnIndex
     * @param width
     */
    public void setColumnWidth(int columnIndex,int width){
        // POI measures column width in 1/256 of a character width, so 20 * 256 = 5120 gives
        // roughly twenty characters; sheet must already be set.
        sheet.setColumnWidth(columnIndex,width);
    }

    /**
     * Items the binding loops iterate, one data row each; its size also decides where mergeCell,
     * mergeCellForTwoType and addValueAndMergeCell(String, String) close their last run.
     */
    private final List<T> list;

    /**
     * Only the item list is taken here; workbook and sheet stay null and have to be set through
     * the generated setters before any row or style is made.
     */
    public ExcelProcessor(List<T> list) {
        this.list = list;
    }

    /**
     * Source of every style and font built in this class; it must be set before the first call
     * that creates a style.
     */
    private HSSFWorkbook workbook;

    /**
     * Sheet that receives the rows, merges and validations of every method except
     * bindingRowsForHeader, which writes to wbSheet.
     */
    private HSSFSheet sheet;

    /**
     * Created by addTitle(String); addTitle(String, int) and addCenterTitle write further cells
     * into it and expect it to exist already.
     */
    private HSSFRow title;

    /**
     * header, twoHeader and threeHeader are never created in this class; each must be supplied
     * through its setter before the matching header method runs.
     */
    private HSSFRow header;

    private HSSFRow twoHeader;

    private HSSFRow threeHeader;

    /**
     * Row written by every cellCount-based add method; the binding loops replace it for each item.
     */
    private HSSFRow currentRow;

    private HSSFRow remark;

    /**
     * addValueForCenter also reuses centerStyle, so whichever of its four users runs first builds
     * it, all with the same settings.
     */
    private HSSFCellStyle centerStyle;

    private HSSFCellStyle centerAndWrapStyle;

    /**
     * Styles built on first use and shared, as centerStyle is, since an .xls workbook holds at
     * most 4000 cell styles. addValue(String), addIntValue and addValue(Long) share centerStyle.
     */
    private HSSFCellStyle greenStyle;

    private HSSFCellStyle yellowStyle;

    private HSSFCellStyle wrapTextStyle;

    /**
     * One bordered style per alignment for addValue(String, HorizontalAlignment), so repeated
     * calls with the same alignment share a style.
     */
    private Map<HorizontalAlignment, HSSFCellStyle> alignmentStyleMap = new HashMap<>();

    /**
     * Keyed by the date format pattern; each distinct pattern costs one style.
     */
    private Map<String, HSSFCellStyle> dateStyleMap = new HashMap<>();

    /**
     * Keyed only by whether a colour index was given, so it holds at most two styles.
     */
    private Map<Boolean, HSSFCellStyle> fillStyleMap = new HashMap<>();

    /**
     * Bold variants of the colour styles, one per colour index.
     */
    private Map<Short, HSSFCellStyle> boldColorStyleMap = new HashMap<>();

    /**
     * Next free column of the title row; the title, header, twoHeader and threeHeader counters
     * each advance on their own.
     */
    private int titleCount = 0;

    /**
     * Also the column span used by mergeTitle, mergeTitle2, mergeDescription2, mergeTitle(int,
     * boolean), mergeScheduleGroupName and mergeDescription, so all headers must be added before
     * those run.
     */
    private int headerCount = 0;

    private int twoHeaderCount = 0;

    private int threeHeaderCount = 0;

    /**
     * Next free column in currentRow; every cellCount-based add method post-increments it.
     */
    private int cellCount = 0;

    private String sheetName;

    /**
     * Counts the rows added by addDescription, addDescriptionTwo and addDescriptionWithHeight.
     */
    private int addCount = 0;

    private List<HSSFRow> headerList;

    /**
     * One counter per row of headerList, filled with zeros by setHeaderList;
     * mergeTitleForMoreThanTwo reads the first one.
     */
    private List<Integer> headerCountList;

    /**
     * Id of the open run in mergeCell and of the parent run in mergeCellForTwoType; null until the
     * first row has been seen.
     */
    private Long currentObjectId;

    /**
     * Length of the open run for mergeCell and for the parent level of mergeCellForTwoType.
     */
    private int mergeRows = 0;

    /**
     * Row index of the next data row for the merge methods; 2 matches the first row written by
     * bindingRows, and the two-header variants move it to 3.
     */
    private int currentObjectRow = 2;

    /**
     * Calls made to mergeCell(Long, Integer, Integer); it equals list.size() on the call for the
     * last item.
     */
    private int loopNum = 0;

    /**
     * Scratch flag of addValueAndMergeCell: true when the run that just ended spans more than one
     * row and has to be merged.
     */
    private volatile Boolean bool = true;

    private String currentObjectStr;

    /**
     * Row index of the latest description row, read by mergeDescription.
     */
    private int descriptionCount = 0;

    /**
     * 总游标
     */
    private int cursor = 0;

    /**
     * Returns the current cursor and then advances it: with cursor 0 the call yields row 0 and
     * leaves cursor at 1. addTitle(String), the description methods, addRemark and
     * bindingRowsForHolidayProblemDeptWeek take their rows this way.
     */
    public int wrapCursor(){
        return cursor++;
    }

    /**
     * 说明
     */
    private HSSFRow description;

    /**
     * Bordered style per colour index for addValue(String, short, Integer); the map is created on
     * first use.
     */
    private Map<Short, HSSFCellStyle> colorStyleMap;

    /**
     * Font lookup by colour index read by getFontStyle; the map is created on first use.
     */
    private Map<Short, HSSFFont> fontColorStyleMap;

    private int columnCountMax = 0;

    private int loopRowCount = 0;

    private int totalRowCount = 0;

    private Map<Integer, Integer> maxColumnWidth = new HashMap<>();

    private Workbook wb;

    /**
     * wbSheet and row serve bindingRowsForHeader, which creates its rows on wbSheet rather than on
     * sheet.
     */
    private Sheet wbSheet;

    private Row row;

    /**
     * Run length and id of the inner objectId level in mergeCellForTwoType, kept apart from the
     * parent level.
     */
    private int mergeRowsTwo = 0;

    private Long currentObjectIdTwo;

    /**
     * Run length per column for addValueAndMergeCell, keyed by column index, so several columns
     * can merge independently within the same rows.
     */
    private  Map<Integer, Integer> mergeRowMap = new HashMap<>();

    /**
     * Value that identifies the run now open in each column, keyed like mergeRowMap.
     */
    private Map<Integer, String> currentObjectStrMap = new HashMap<>();

    /**
     * Centred style shared by every cell that addValueAndMergeCell(String, String) writes; built
     * on first use and left out of the generated getters.
     */
    @Getter(AccessLevel.NONE)
    HSSFCellStyle hssfCellStyle = null;
    /**
     * 设置表头内容
     *
     * @param headerList
     */
    public void setHeaderList(List<HSSFRow> headerList) {
        // Builds headerCountList with one 0 per header row, so entry i tracks row i of headerList;
        // an empty list gives an empty counter list.
        this.headerList = headerList;
        List<Integer> headerCountList = new ArrayList<>();
        for (int i = 0; i < headerList.size(); i++) {
            headerCountList.add(0);
        }
        this.setHeaderCountList(headerCountList);
    }

    /**
     * 添加标题
     *
     * @param title 标题
     */
    public void addTitle(String title) {
        // Each call creates a new style and font. CENTER_SELECTION centres the text across the
        // empty cells to its right, and mergeTitle later spans the cell across the header columns.
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER_SELECTION);
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);

        // 设置字体
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setFontHeightInPoints((short) 16);
        font.setBold(true);
        cs.setFont(font);
        // 是否换行
        cs.setWrapText(true);

        // The title row takes the next cursor row, which is row 0 when this is the first row
        // placed.
        this.title = this.sheet.createRow(this.wrapCursor());
        // split drops trailing empty strings, so "A\nB" counts 2 lines and "A\n" counts 1. Height
        // is in twips, 400 per line, so two lines give 800, that is 40 points.
        int titleLineLength = title.split("\n").length;
        // 设置标题行高
        this.title.setHeight((short) (400 * titleLineLength));
        // 设置单元格内容
        HSSFCell titleCell = this.title.createCell(0);
        titleCell.setCellStyle(cs);
        titleCell.setCellValue(title);
    }

    /**
     * Needs the title row from addTitle(String) or setTitle. Writes at titleCount, sets that
     * column's width and returns the next free title column, e.g. 1 after the first call. The row
     * height follows the line count of the latest title only.
     */
    public int addTitle(String title, int width) {
        //  多行标题处理
        int titleLineLength = title.split("\n").length;
        this.title.setHeight((short) (400 * titleLineLength));

        HSSFCell cell = this.title.createCell(titleCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.LEFT);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(titleCount, width);
        titleCount++;
        return titleCount;
    }

    /**
     * 设置居中title
     *
     * @param title
     * @param width
     * @return
     */
    public int addCenterTitle(String title, int width) {
        // Same as addTitle(String, int) but centred with a 16-point font. Each call resets the row
        // height, so a later one-line title shrinks a row that an earlier two-line title made
        // taller.
        HSSFCell cell = this.title.createCell(titleCount);
        cell.setCellValue(title);
        // 多行标题处理
        int titleLineLength = title.split("\n").length;
        // 设置标题行高
        this.title.setHeight((short) (400 * titleLineLength));

        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        font.setFontHeightInPoints((short) 16);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(titleCount, width);
        titleCount++;
        return titleCount;
    }

    /**
     * @param title 表头文字内容
     * @param width 宽度
     * @return 打印表头一行文字
     */
    public int addHeader(String title, int width) {
        // Writes at headerCount on the header row and returns the new headerCount, which is also
        // the number of header columns so far.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        // 设置自动换行
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        headerCount++;
        return headerCount;
    }

    /**
     * <p>添加表头, 样式不一样</p>
     *
     * @param title title
     * @param width 宽度
     * @return 返回当前行号
     */
    public int addHeader2(String title, int width) {
        // Left- and top-aligned variant. The height is 1000 twips per line and every call resets
        // it, so the last header's line count decides the height of the whole row.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);

        // 处理有换行符的情况
        int titleLineLength = title.split("\n").length;
        header.setHeight((short) (1000 * titleLineLength));

        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.LEFT);
        cs.setVerticalAlignment(VerticalAlignment.TOP);
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        // 设置自动换行
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        headerCount++;
        return headerCount;
    }
    /**
     * 设置文字为红色
     * @param title
     * @param width
     * @param dictList
     */
    public void addHeaderWithRedColor(String title, int width,String[] dictList) {
        // This style has no borders or wrapping, unlike addHeader(String, int).
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        HSSFFont font = workbook.createFont();
        font.setColor(Font.COLOR_RED);
        HSSFCellStyle cs = workbook.createCellStyle();
        //水平居中
        cs.setAlignment(HorizontalAlignment.CENTER);
        //垂直居中
        cs.setVerticalAlignment(VerticalAlignment.CENTER);

        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        // 设置实体类下方的属性字典值选项
        if(dictList != null && dictList.length > 0){
            // The drop-down covers rows 2 to 502 of this column, the same rows
            // bindingRowsWithDefaultRow fills: the default row at 2, then 500 more up to 502. The
            // short casts limit indices to 32767.
            HSSFDataValidation dataValidation = setDataValidationList((short) 2, (short) 502, (short) headerCount, (short) headerCount, dictList);
            sheet.addValidationData(dataValidation);
        }
        // headerCount advances only after the validation, so the validation targets this header's
        // column.
        headerCount++;
    }
    public void addHeaderWithStyle(String title, int width, HSSFCellStyle cs) {
        // The caller's style is applied as is and may be shared with other cells; the height is
        // 600 twips per line of this title.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        cell.setCellStyle(cs);
        // 处理有换行符的情况
        int titleLineLength = title.split("\n").length;
        header.setHeight((short) (600 * titleLineLength));
        sheet.setColumnWidth(headerCount, width);
        headerCount++;
    }

    /**
     * Height in twips, 1/20 of a point: 400 gives 20 points. It replaces whatever addHeader2 or
     * addHeaderWithStyle last set.
     */
    public void setHeaderHeight(short height) {
        this.header.setHeight(height);
    }


    /**
     * @param title               表头文字内容
     * @param width               宽度
     * @param horizontalAlignment 横向对齐方式
     * @param verticalAlignment   垂直方向对齐方式
     */
    public void addHeader(String title, int width, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        // Only the two alignments are set: no border, font or wrapping.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(horizontalAlignment);
        cs.setVerticalAlignment(verticalAlignment);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        headerCount++;
    }


    /**
     * 在指定行的指定列添加表头。
     *
     * @param headerRow           用于创建单元格的行
     * @param columnIndex         列索引
     * @param title               标题
     * @param width               单元格宽度
     * @param horizontalAlignment 水平对齐方式
     * @param verticalAlignment   垂直方向对齐方式
     */
    public void addHeader(HSSFRow headerRow, int columnIndex, String title, int width, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        // Writes at an explicit column of any row and leaves headerCount unchanged, so it can fill
        // the lower rows of a multi-row header.
        HSSFCell cell = headerRow.createCell(columnIndex);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(horizontalAlignment);
        cs.setVerticalAlignment(verticalAlignment);
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(columnIndex, width);
    }

    public void addHeaderFullColumnWidth(String title, int width, Map<Integer, Integer> maxColumnWidth) {
        // Stores the title's display length in the map passed in, keyed by column, and stores 6
        // for a null title. Example: a title of four CJK characters stores 8.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);

        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);

        if (title != null) {
            maxColumnWidth.put(headerCount, length(title));
        } else {
            maxColumnWidth.put(headerCount, 6);
        }
        headerCount++;
    }

    /**
     * Counts each UTF-16 unit from U+0391 to U+FFE5 as 2 and any other as 1, so two Latin letters
     * plus one CJK character give 1 + 1 + 2 = 4. value must not be null, and an empty string gives
     * 0.
     */
    public static int length(String value) {

        int valueLength = 0;

        // The range starts at Greek capitals and runs up to the full-width forms, so those scripts
        // also count as wide, not only Chinese.
        String chinese = "[\u0391-\uFFE5]";

        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */

        for (int i = 0; i < value.length(); i++) {

            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);

            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {

                /* 中文字符长度为2 */
                valueLength += 2;

            } else {

                /* 其他字符长度为1 */
                valueLength += 1;

            }

        }

        return valueLength;
    }

    /**
     * @param title
     * @param width
     * @param cellCount <p>跨列cellCount</p>
     */
    public void addHeader(String title, int width, int cellCount) {
        // The cellCount parameter hides the field of the same name. Example: headerCount 2 and
        // cellCount 3 merge columns 2 to 4 of the header row and leave headerCount at 5; only the
        // first column of the span gets the width.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        CellRangeAddress cellRangeAddress = new CellRangeAddress(header.getRowNum(), header.getRowNum(), headerCount, headerCount + cellCount - 1);
        this.sheet.addMergedRegion(cellRangeAddress);
        headerCount = headerCount + cellCount;
    }

    /**
     * @param title 表头文字内容
     * @param width 宽度
     */
    public void addTwoHeader(String title, int width) {
        // Same style as addHeader(String, int) but on twoHeader with its own counter; the widths
        // set here overwrite those the first header row set for the same columns.
        HSSFCell cell = twoHeader.createCell(twoHeaderCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        // 设置自动换行
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(twoHeaderCount, width);
        twoHeaderCount++;
    }

    /**
     * @param title 表头文字内容
     * @param width 宽度
     */
    public void addThreeHeader(String title, int width) {
        // Same as addTwoHeader, for threeHeader and its own counter.
        HSSFCell cell = threeHeader.createCell(threeHeaderCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        // 设置自动换行
        cs.setWrapText(true);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setBold(true);
        cs.setFont(font);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(threeHeaderCount, width);
        threeHeaderCount++;
    }

    /**
     * @param val 单元格值
     */
    public void addValue(String val) {
        // Cells are appended at cellCount, which the binding loops reset to 0 for each row. The
        // bordered style is built on the first call and shared by the later ones.
        HSSFCell cell = currentRow.createCell(cellCount++);
        if (centerStyle == null) {
            centerStyle = workbook.createCellStyle();
            centerStyle.setAlignment(HorizontalAlignment.CENTER);
            centerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            centerStyle.setBorderTop(BorderStyle.THIN);
            centerStyle.setBorderLeft(BorderStyle.THIN);
            centerStyle.setBorderRight(BorderStyle.THIN);
            centerStyle.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            centerStyle.setWrapText(true);
        }
        cell.setCellStyle(centerStyle);
        cell.setCellValue(val);
    }

    /**
     * @param val 单元格值
     */
    public void addIntValue(int val) {
        // Writes a numeric cell, not text, in the shared centerStyle.
        HSSFCell cell = currentRow.createCell(cellCount++);
        if (centerStyle == null) {
            centerStyle = workbook.createCellStyle();
            centerStyle.setAlignment(HorizontalAlignment.CENTER);
            centerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            centerStyle.setBorderTop(BorderStyle.THIN);
            centerStyle.setBorderLeft(BorderStyle.THIN);
            centerStyle.setBorderRight(BorderStyle.THIN);
            centerStyle.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            centerStyle.setWrapText(true);
        }
        cell.setCellStyle(centerStyle);
        cell.setCellValue(val);
    }

    /**
     * 添加单元格值
     *
     * @param val                 单元格值
     * @param horizontalAlignment 水平对其方式
     */
    public void addValue(String val, HorizontalAlignment horizontalAlignment) {
        // A null alignment falls back to CENTER, both for the style and as the cache key.
        if (horizontalAlignment == null) {
            horizontalAlignment = HorizontalAlignment.CENTER;
        }
        HSSFCell cell = currentRow.createCell(cellCount++);
        HSSFCellStyle cs = alignmentStyleMap.get(horizontalAlignment);
        if (cs == null) {
            cs = workbook.createCellStyle();
            cs.setAlignment(horizontalAlignment);
            cs.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            cs.setBorderTop(BorderStyle.THIN);
            cs.setBorderLeft(BorderStyle.THIN);
            cs.setBorderRight(BorderStyle.THIN);
            cs.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            cs.setWrapText(true);
            alignmentStyleMap.put(horizontalAlignment, cs);
        }
        cell.setCellStyle(cs);
        cell.setCellValue(val);
    }

    /**
     * 根据提交的horizontalAlignment值，组装一个style。
     *
     * @param horizontalAlignment 水平对齐方向
     * @return
     */
    public HSSFCellStyle customStyle(HorizontalAlignment horizontalAlignment) {
        // Builds a fresh style on every call, unlike addValue(String, HorizontalAlignment), which
        // caches one per alignment; callers that use it for many cells should keep the result.
        HSSFCellStyle cs = workbook.createCellStyle();
        if (horizontalAlignment == null) {
            horizontalAlignment = HorizontalAlignment.CENTER;
        }
        cs.setAlignment(horizontalAlignment);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        // 设置自动换行
        cs.setWrapText(true);
        return cs;
    }

    public void customSetStyleAndValue(HSSFCellStyle cs, int rowNum, int columnNum,String val) {
        // The row and the cell must already exist, since getRow and getCell return null for absent
        // ones. A null or empty val is written as an empty string.
        HSSFRow row = this.sheet.getRow(rowNum);
        HSSFCell cell = row.getCell(columnNum);
        cell.setCellStyle(cs);
        cell.setCellValue(StrUtil.isEmpty(val) ? "" : val);
    }


    /**
     * 向指定row编号的行中添加单元格值
     *
     * @param val       单元格值
     * @param targetRow 目标行
     * @param cellNum   单元格位置
     * @param cs        cellStyle
     */
    public void addValue(String val, HSSFRow targetRow, int cellNum, HSSFCellStyle cs) {
        // Writes at an explicit column without touching cellCount; createCell replaces any cell
        // already at that column.
        HSSFCell cell = targetRow.createCell(cellNum);
        cell.setCellStyle(cs);
        cell.setCellValue(val);
    }

    public void addValue(String val, HSSFRow targetRow, int cellNum, HSSFCellStyle cs, int width) {
        // The height is 300 twips, 15 points, per line; a blank value counts as one line, and
        // "a\nb" gives 600.
        int rows = StrUtil.isBlank(val) ? 1 : val.split("\n").length;
        targetRow.setHeight((short) (300 * rows));
        HSSFCell cell = targetRow.createCell(cellNum);
        // This changes the passed style itself, so every cell sharing that style also wraps.
        cs.setWrapText(true);
        cell.setCellStyle(cs);
        cell.setCellValue(val);
        sheet.setColumnWidth(cellNum, width);
    }

    /**
     * 添加带有样式的单元格
     *
     * @param val   单元格值
     * @param style 样式
     */
    public void addValue(String val, HSSFCellStyle style) {
        // Appends at cellCount with the caller's style; addValueAndMergeCell(String, String,
        // HSSFCellStyle, int) uses it for cells outside any run.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellStyle(style);
        cell.setCellValue(val);
    }

    /**
     * 添加单元格值
     *
     * @param val 单元格值
     */
    public void addValue(String val, short color, Integer isBold) {
        // color sets both the border colour and the font colour. The bold branch builds its own
        // style once per colour, kept in boldColorStyleMap, instead of changing the cached one.
        HSSFCell cell = currentRow.createCell(cellCount++);
        HSSFCellStyle cs = getColorStyle(color);
        // Only isBold equal to 1 selects bold; null or any other value uses the plain colour
        // style.
        if (isBold != null && isBold == 1) {
            HSSFCellStyle newCs = boldColorStyleMap.get(color);
            if (newCs == null) {
                newCs = getNewHssfCellStyle(color);
                HSSFFont styleFont = getFontStyle(color);
                styleFont.setBold(true);
                newCs.setFont(styleFont);
                boldColorStyleMap.put(color, newCs);
            }
            cell.setCellStyle(newCs);
            cell.setCellValue(val);
        } else {
            cell.setCellStyle(cs);
            cell.setCellValue(val);
        }
    }

    private HSSFCellStyle getColorStyle(short color) {
        // Created lazily because the field has no initializer.
        if (colorStyleMap == null) {
            colorStyleMap = new HashMap<>();
        }
        if (colorStyleMap.containsKey(color)) {
            return colorStyleMap.get(color);
        } else {
            // getHssfCellStyle both builds the style and stores it in colorStyleMap, so the next
            // call for this colour is a lookup.
            return getHssfCellStyle(color);
        }
    }

    /**
     * Sets the borders, their colour and a font of the same colour; no alignment or wrapping.
     */
    private HSSFCellStyle getHssfCellStyle(short color) {
        HSSFCellStyle cs = workbook.createCellStyle();
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        cs.setLeftBorderColor(color);
        cs.setRightBorderColor(color);
        cs.setTopBorderColor(color);
        cs.setBottomBorderColor(color);
        cs.setFont(getFontStyle(color));
        colorStyleMap.put(color, cs);
        return cs;
    }

    /**
     * Same borders as getHssfCellStyle but with no font and no caching; the caller sets the font
     * and stores the result in boldColorStyleMap.
     */
    private HSSFCellStyle getNewHssfCellStyle(short color) {
        HSSFCellStyle cs = workbook.createCellStyle();
        // 设置边框
        cs.setBorderTop(BorderStyle.THIN);
        cs.setBorderLeft(BorderStyle.THIN);
        cs.setBorderRight(BorderStyle.THIN);
        cs.setBorderBottom(BorderStyle.THIN);
        cs.setLeftBorderColor(color);
        cs.setRightBorderColor(color);
        cs.setTopBorderColor(color);
        cs.setBottomBorderColor(color);
        return cs;
    }

    /**
     * A font not in fontColorStyleMap is created fresh and returned without being stored, so the
     * bold branch of addValue(String, short, Integer) sets bold on its own font and leaves the
     * font of the plain colour style untouched.
     */
    private HSSFFont getFontStyle(short color) {
        if (fontColorStyleMap == null) {
            fontColorStyleMap = new HashMap<>();
        }
        if (fontColorStyleMap.containsKey(color)) {
            return fontColorStyleMap.get(color);
        } else {
            HSSFFont styleFont = workbook.createFont();
            styleFont.setColor(color);
            return styleFont;
        }
    }

    public void addValueForCenter(String val) {
        // Same cell and centerStyle as addValue(String); the value is set before the style here,
        // which does not change the result.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
        if (centerStyle == null) {
            centerStyle = workbook.createCellStyle();
            centerStyle.setAlignment(HorizontalAlignment.CENTER);
            centerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            centerStyle.setBorderTop(BorderStyle.THIN);
            centerStyle.setBorderLeft(BorderStyle.THIN);
            centerStyle.setBorderRight(BorderStyle.THIN);
            centerStyle.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            centerStyle.setWrapText(true);
        }
        cell.setCellStyle(centerStyle);
    }


    /**
     * 单元格赋值，样式为 水平、垂直居中 背景色为绿色
     *
     * @param val
     */
    public void addValueForCenterGreen(String val) {
        // No borders, unlike centerStyle. The light-green fill needs the SOLID_FOREGROUND pattern,
        // without which the foreground colour is not painted.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
        if (greenStyle == null) {
            greenStyle = workbook.createCellStyle();
            greenStyle.setAlignment(HorizontalAlignment.CENTER);
            greenStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            greenStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
            greenStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        cell.setCellStyle(greenStyle);
    }

    /**
     * 单元格赋值，样式为 水平、垂直居中 背景色为黄色
     *
     * @param val
     */
    public void addValueForCenterYellow(String val) {
        // Built once like greenStyle, with a light-yellow fill and no borders.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
        if (yellowStyle == null) {
            yellowStyle = workbook.createCellStyle();
            yellowStyle.setAlignment(HorizontalAlignment.CENTER);
            yellowStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            yellowStyle.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
            yellowStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        cell.setCellStyle(yellowStyle);
    }

    public void addValueForCenterAndWrap(String val, HSSFCellStyle centerAndWrapStyle) {
        // Uses the style passed in; the parameter hides the centerAndWrapStyle field, which is not
        // read here.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
        cell.setCellStyle(centerAndWrapStyle);
    }

    /**
     * @param val    单元格值
     * @param format 格式化日期
     */
    public void addValue(Date val, String format) {
        // Dates are stored as numbers that the data format renders. One style is built and cached
        // per pattern, so "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" give two styles; getFormat reuses
        // the index of a pattern the workbook already knows.
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellType(CellType.NUMERIC);
        HSSFCellStyle cs = dateStyleMap.get(format);
        if (cs == null) {
            cs = workbook.createCellStyle();
            cs.setAlignment(HorizontalAlignment.CENTER);
            cs.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            cs.setBorderTop(BorderStyle.THIN);
            cs.setBorderLeft(BorderStyle.THIN);
            cs.setBorderRight(BorderStyle.THIN);
            cs.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            cs.setWrapText(true);
            cs.setDataFormat(workbook.createDataFormat().getFormat(format));
            dateStyleMap.put(format, cs);
        }
        cell.setCellStyle(cs);
        cell.setCellValue(val);
    }

    /**
     * The caller's style must carry a date format, or the cell shows the raw serial number.
     */
    public void addDateValue(Date val, HSSFCellStyle style) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellType(CellType.NUMERIC);
        cell.setCellStyle(style);
        cell.setCellValue(val);
    }

    /**
     * A null style or cellType leaves the cell's default in place; the type is applied before the
     * value.
     */
    public void addValue(String val, HSSFCellStyle style, CellType cellType) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        if (style != null) {
            cell.setCellStyle(style);
        }
        if (cellType != null) {
            cell.setCellType(cellType);
        }
        cell.setCellValue(val);
    }

    /**
     * No style is applied, so without a date format the cell shows the serial number.
     */
    public void addValue(Calendar val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
    }

    /**
     * Writes the Double as text through toString, so 1.5 becomes "1.5" and 100.0 becomes "100.0";
     * null gives an empty string. No style is applied.
     */
    public void addValue(Double val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val == null ? "" : val.toString());
    }

    /**
     * Two-decimal text without a suffix; null gives an empty cell.
     */
    public void addValueForScore(Double val) {
        addValueForScoreAndPercent(val,false, null );
    }

    /**
     * Like addValueForScore, but null writes defaultVal instead.
     */
    public void addValueForScoreForDefaultValue(Double val, String defaultVal) {
        addValueForScoreAndPercent(val,false, defaultVal );
    }

    /**
     * Two-decimal text with % appended. The value is not multiplied by 100, so 12.345 gives
     * "12.35%".
     */
    public void addValueForScoreAndPercent(Double val) {
        addValueForScoreAndPercent(val,true, null );
    }

    /**
     * Zero is written as "0" or "0%" without decimals. Other values go through toString to
     * BigDecimal and round half up to two places, so 2.675 gives "2.68", where the binary double
     * alone would round to 2.67. NaN or infinity make the BigDecimal constructor throw
     * NumberFormatException. Every result is text in centerStyle, written through
     * addValue(String).
     */
    private void addValueForScoreAndPercent(Double val, boolean percent, String defaultVal) {
        if (val == null) {
            if (defaultVal == null) {
                addValue( "");
            } else {
                addValue( defaultVal);
            }
        } else if (Objects.equals(Double.valueOf(0), val) ) {
            if ( percent ) {
                addValue( "0%");
            } else {
                addValue( "0");
            }
        } else {
            BigDecimal bigDecimal = new BigDecimal(val.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
            if ( percent ) {
                addValue( bigDecimal.toString() + "%");
            } else {
                addValue( bigDecimal.toString());
            }
        }
    }

    /**
     * Text in the shared centerStyle; a null Long gives an empty string.
     */
    public void addValue(Long val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        if (centerStyle == null) {
            centerStyle = workbook.createCellStyle();
            centerStyle.setAlignment(HorizontalAlignment.CENTER);
            centerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            centerStyle.setBorderTop(BorderStyle.THIN);
            centerStyle.setBorderLeft(BorderStyle.THIN);
            centerStyle.setBorderRight(BorderStyle.THIN);
            centerStyle.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            centerStyle.setWrapText(true);
        }
        cell.setCellStyle(centerStyle);
        cell.setCellValue(val == null ? "" : val.toString());
    }

    /**
     * Text with no style; null gives an empty string.
     */
    public void addValue(Integer val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val == null ? "" : val.toString());
    }

    public void addValueForDefaultValue(Integer val, String defaultVal) {
        // A null value with a null default still writes an empty string, so a cell is always
        // created.
        String cellVal = "";
        if (val == null) {
            if (defaultVal != null) {
                cellVal = defaultVal;
            }
        } else {
            cellVal = val.toString();
        }
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(cellVal);
    }

    /**
     * Written as "true" or "false" text; null gives an empty string.
     */
    public void addValue(Boolean val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val == null ? "" : val.toString());
    }

    public void addValue(RichTextString val) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellValue(val);
    }

    /**
     * Empty in this class, so it does nothing unless overridden.
     */
    public void initHeaders() {

    }

    public void initTwoHeaders() {

    }

    public void initThreeHeaders() {

    }

    /**
     * Every binding loop calls this once per item, after currentRow and cellCount are set. It is
     * empty here, so a plain ExcelProcessor leaves the data rows empty.
     */
    public void bindingRow(T t) {

    }

    public void bindingRow(T t, int level, int rowNum) {
    }


    /**
     * Receives null from bindingRowsWithDefaultRow, so an override cannot rely on an item.
     */
    public void bindingDefaultRow(T t) {

    }

    public void initTitle() {

    }

    public void initDescription() {

    }

    public void initRemark() {
    }

    public void mergeCell() {

    }

    /**
     * Data starts at row 2, below a title at row 0 and a header at row 1. cellCount is reset
     * before each row so the add methods start at column 0. A null list throws
     * NullPointerException here, unlike bindingRowsForTwoHeader.
     */
    public void bindingRows() {
        int rowNum = 2;
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    /**
     * Same as bindingRows but from row 1, for sheets with a single row above the data.
     */
    public void bindingFirstRow() {
        int rowNum = 1;
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    /**
     * 先组装一个默认行，再追加500个空行
     */
    public void bindingRowsWithDefaultRow() {
        // Row 2 gets the default row, then rows 3 to 502 get bindingRow(null); the item list is
        // not read.
        int rowNum = 2;
        cellCount = 0;
        currentRow = sheet.createRow(rowNum++);
        bindingDefaultRow(null);
        // Every one of these 500 rows passes null, so an override of bindingRow used here has to
        // accept null.
        for (int i = 1; i <= 500; i++) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(null);
        }
    }

    /**
     * Starts at row 0, for sheets with no rows above the data.
     */
    public void bindingRowsSimple() {
        int rowNum = 0;
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    public void bindingRowsForTwoHeader() {
        // Data starts at row 3, below title, header and twoHeader; a null list writes nothing.
        int rowNum = 3;
        if (list == null) {
            return;
        }
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    public void bindingRowsReportForTwoHeader() {
        // Starts at row 2; a null list writes nothing.
        int rowNum = 2;
        if (list == null) {
            return;
        }
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    public void bindingRowsReportForThreeHeader() {
        // Starts at row 3; a null list writes nothing.
        int rowNum = 3;
        if (list == null) {
            return;
        }
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    public void bindingRowsForThreeHeader() {
        // Starts at row 4, below the title and three header rows; list must not be null.
        int rowNum = 4;
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    public void replenishStyle() {

    }

    /**
     * Spans row 0 across every header column, e.g. headerCount 6 merges columns 0 to 5. With one
     * header or none nothing is merged, since a single cell is not a valid merged region.
     */
    public void mergeTitle() {
        // 合并单元格
        if (headerCount > 1) {
            CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, headerCount - 1);
            sheet.addMergedRegion(cellRangeAddress);
            // Borders are set on the covered cells afterwards, because a merged region shows the
            // borders of the cells it covers, not just those of its first cell's style.
            setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
        }
    }

    public void mergeTitle2() {
        // 合并单元格
        if (headerCount > 1) {
            // Same as mergeTitle but on row 1.
            CellRangeAddress cellRangeAddress = new CellRangeAddress(1, 1, 0, headerCount - 1);
            sheet.addMergedRegion(cellRangeAddress);
            setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
        }
    }

    public void mergeDescription2() {
        // 合并单元格
        if (headerCount > 1) {
            CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, headerCount - 1);
            sheet.addMergedRegion(cellRangeAddress);
            setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
        }
    }

    public void mergeTitleForAnalysisReport() {
        // Fixed span of columns 0 to 5 in row 0, independent of headerCount.
        CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, 5);
        sheet.addMergedRegion(cellRangeAddress);
        setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
    }

    public void mergeTitleForAnalysisReport2() {
        // Fixed span of columns 0 to 8 in row 0, independent of headerCount.
        CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, 8);
        sheet.addMergedRegion(cellRangeAddress);
        setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
    }

    public void mergeTitle(int rowNum, boolean makeLeftAlignment) {
        // 合并单元格
        if (headerCount > 1) {
            // When makeLeftAlignment is true, rowNum must hold a cell at column 0, or getRow or
            // getCell returns null.
            CellRangeAddress cellRangeAddress = new CellRangeAddress(rowNum, rowNum, 0, headerCount - 1);
            sheet.addMergedRegion(cellRangeAddress);
            if (makeLeftAlignment) {
                HSSFCellStyle cs = workbook.createCellStyle();
                cs.setAlignment(HorizontalAlignment.LEFT);
                HSSFFont font = workbook.createFont();
                font.setFontName("黑体");
                font.setBold(true);
                cs.setFont(font);
                HSSFCell cell = sheet.getRow(rowNum).getCell(0);
                cell.setCellStyle(cs);
            }
            // Borders come after the new style is set, so RegionUtil adds them to the left-aligned
            // style; setting the style afterwards would drop cell 0's borders.
            setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
        }
    }

    public void mergeScheduleGroupName(int rowNum) {
        // 合并单元格
        if (headerCount > 1) {
            // Cell 0 of rowNum must exist. It gets a new left-aligned style on each call, before
            // the borders are added for the same reason as in mergeTitle(int, boolean).
            CellRangeAddress cellRangeAddress = new CellRangeAddress(rowNum, rowNum, 0, headerCount - 1);
            sheet.addMergedRegion(cellRangeAddress);
            HSSFCell cell = sheet.getRow(rowNum).getCell(0);
            cell.setCellStyle(getHSSFCellStyle());
            setBorderStyle( BorderStyle.THIN, cellRangeAddress, sheet);
        }
    }

    /**
     * Applies the same border to the outer edges of the region, on the cells along each edge.
     */
    public static void setBorderStyle(BorderStyle border, CellRangeAddress region, HSSFSheet sheet) {
        RegionUtil.setBorderBottom(border, region, sheet);
        RegionUtil.setBorderLeft(border, region, sheet);
        RegionUtil.setBorderRight(border, region, sheet);
        RegionUtil.setBorderTop(border, region, sheet);
    }

    /**
     * <p>默认输出样式</p>
     *
     * @return 获得单元格默认样式，水平居左垂直居中
     */
    private HSSFCellStyle getHSSFCellStyle() {
        // Each call creates a new style.
        HSSFCellStyle cs = this.getWorkbook().createCellStyle();
        cs.setAlignment(HorizontalAlignment.LEFT);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        return cs;
    }

    /**
     * Two-header sheets start data at row 3. The first call moves the counter there.
     */
    public void mergeCellForTwoHeader(Long objectId, Integer startCol, Integer endCol) {
        if (currentObjectRow <= 2) {
            currentObjectRow = 3;
        }
        mergeCell(objectId, startCol, endCol);
    }

    public void mergeCell(List<Integer> columnList) {
        // Expects firstRow, lastRow, firstCol and lastCol, in that order; a null list or fewer
        // than four entries does nothing, and any extra entries are ignored.
        if (CollectionUtils.isEmpty(columnList) || columnList.size() < 4) {
            return;
        }
        CellRangeAddress cellRangeAddress = new CellRangeAddress(columnList.get(0), columnList.get(1), columnList.get(2), columnList.get(3));
        this.getSheet().addMergedRegion(cellRangeAddress);
    }

    /**
     * Call once per data row, in row order. mergeRows counts the rows already in the current run
     * of equal objectId, and a change of id merges the previous run. Example with data from row 3
     * and ids A, A, B: row 3 sets mergeRows to 1, row 4 makes it 2, and row 5 merges rows 5 - 2 =
     * 3 to 4 and restarts the run at 1. A run of one row is not merged. loopNum counts the calls.
     */
    public void mergeCell(Long objectId, Integer startCol, Integer endCol) {
        // Null or negative columns are treated as column 0, so passing neither merges column 0
        // only.
        if (startCol == null || startCol <= 0) {
            startCol = 0;
        }
        if (endCol == null || endCol <= 0) {
            endCol = 0;
        }
        loopNum++;
        // A null currentObjectId means this is the first row, which opens a run just as an equal
        // id continues one.
        if (currentObjectId == null || Objects.equals(currentObjectId, objectId)) {
            // Closing merge for the last run, on the call for the last item of the list, whatever
            // row the data begins on. The range runs from currentObjectRow - mergeRows to
            // currentObjectRow, that row included.
            if (loopNum == list.size() && mergeRows > 0) {
                CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - mergeRows, currentObjectRow, startCol, endCol);
                this.getSheet().addMergedRegion(cellRangeAddress);
            } else {
                // Not yet the last item, so the run grows by this row.
                mergeRows++;
            }
        } else {
            // A new id: temp keeps the finished run's length, that run ends on the row before this
            // one, and this row opens a run of 1.
            int temp = mergeRows;
            mergeRows = 1;
            if (temp > 1) {
                CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - temp, currentObjectRow - 1, startCol, endCol);
                this.getSheet().addMergedRegion(cellRangeAddress);
            }
        }
        // Remembered for the next call; currentObjectRow then points at the next data row.
        currentObjectId = objectId;
        currentObjectRow++;
    }

    /**
     * Call once per data row, with str naming the group in this column; an empty str writes a
     * plain centred cell outside any run. Example for one column with data from row 2 and str X,
     * X, Y: row 2 opens a run of 1, row 3 grows it to 2, and row 4 sees Y, merges rows 4 - 2 = 2
     * to 3 and restarts at 1.
     */
    public void addValueAndMergeCell(String value, String str) {

        if (StrUtil.isEmpty(str)) {
            this.addValue( value);
            return;
        }
        // The column index is taken before cellCount advances and keys both run maps.
        int cellNum = cellCount++;
        HSSFCell cell = currentRow.createCell(cellNum);
        cell.setCellValue(value);
        if ( hssfCellStyle == null) {
            hssfCellStyle = workbook.createCellStyle();
            hssfCellStyle.setAlignment(HorizontalAlignment.CENTER);
            hssfCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        }
        cell.setCellStyle( hssfCellStyle);
        // Only the first call for a column stores str here; later changes are handled below.
        if (!currentObjectStrMap.containsKey(cellNum)) {
            currentObjectStrMap.put(cellNum, str);
        }
        Integer val = mergeRowMap.get(cellNum);
        // First row for this column: the run starts at 1 and there is nothing to merge yet.
        if (val == null) {
            val = 1;
            mergeRowMap.put(cellNum, val);
            return;
        }
        if (!str.equals(currentObjectStrMap.get(cellNum))) {
            // bool is true only when the run that just ended spans more than one row.
            bool = val > 1;
            // val 保留上一组的行数，用于计算合并起始行
            mergeRowMap.put(cellNum, 1);
            currentObjectStrMap.put(cellNum, str);
        } else {
            bool = false;
            val++;
            mergeRowMap.put(cellNum, val);
        }
        if (bool) {
            int startRow = currentRow.getRowNum() - val;
            CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, currentRow.getRowNum() - 1, cellNum, cellNum);
            this.getSheet().addMergedRegion(cellRangeAddress);
        } else {
            // Closing merge on row list.size() + 1, the last row bindingRows writes, when that row
            // extends the run. Example with three items X, Y, Y: row 4 grows the run to 2 and
            // merges rows 3 to 4.
            if (currentRow.getRowNum() == list.size() + 1 && val > 1) {
                int startRow = currentRow.getRowNum() - val + 1;
                CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, currentRow.getRowNum(), cellNum, cellNum);
                this.getSheet().addMergedRegion(cellRangeAddress);
            }
        }
    }

    public void addDescription(String description) {
        // The index is read before wrapCursor advances it, so descriptionCount names the row
        // created here, which mergeDescription later spans. A height of 500 twips is 25 points.
        this.descriptionCount = this.getCursor();
        this.description = this.sheet.createRow( wrapCursor() );
        this.description.setHeight((short) 500);
        HSSFCellStyle cs = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setFontHeightInPoints((short) 7);
        cs.setFont(font);
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setWrapText(true);
        HSSFCell descriptionCell = this.description.createCell(0);
        descriptionCell.setCellStyle(cs);
        descriptionCell.setCellValue(description);
        addCount++;
    }

    public void addDescriptionTwo(String description) {
        // Same as addDescription, with a red left-aligned font and a height of 600 twips, 30
        // points.
        this.descriptionCount = this.getCursor();
        this.description = this.sheet.createRow( wrapCursor() );
        this.description.setHeight((short) 600);
        HSSFCellStyle cs = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setColor(Font.COLOR_RED);
        cs.setFont(font);
        cs.setAlignment(HorizontalAlignment.LEFT);
        cs.setWrapText(true);
        HSSFCell descriptionCell = this.description.createCell(0);
        descriptionCell.setCellStyle(cs);
        descriptionCell.setCellValue(description);
        addCount++;
    }

    public void addRemark(String remark) {
        // Takes the next cursor row but, unlike the description methods, does not record its
        // index, so no merge method in this class spans it.
        this.remark = this.sheet.createRow( wrapCursor() );
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.LEFT);
        HSSFCell remarkCell = this.remark.createCell(0);
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setFontHeightInPoints((short) 7);
        cs.setFont(font);
        remarkCell.setCellStyle(cs);
        remarkCell.setCellValue(remark);
    }

    public void addValue(String val, Short fontColorIndex) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        // Only whether fontColorIndex is null counts: any non-null value picks the one
        // yellow-filled style, and the index itself is never applied.
        HSSFCellStyle cs = fillStyleMap.get(fontColorIndex != null);
        if (cs == null) {
            cs = workbook.createCellStyle();
            cs.setVerticalAlignment(VerticalAlignment.CENTER);
            // 设置边框
            cs.setBorderTop(BorderStyle.THIN);
            cs.setBorderLeft(BorderStyle.THIN);
            cs.setBorderRight(BorderStyle.THIN);
            cs.setBorderBottom(BorderStyle.THIN);
            // 设置自动换行
            cs.setWrapText(true);
            if (fontColorIndex != null) {
                cs.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
                cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
            fillStyleMap.put(fontColorIndex != null, cs);
        }
        cell.setCellStyle(cs);
        cell.setCellValue(val);
    }

    public void addHeader(String title, int width, String[] dict) {
        // Like addHeaderWithRedColor but with the default font; the optional drop-down likewise
        // covers rows 2 to 502 of this column.
        HSSFCell cell = header.createCell(headerCount);
        cell.setCellValue(title);
        HSSFCellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HorizontalAlignment.CENTER);
        cs.setVerticalAlignment(VerticalAlignment.CENTER);
        cell.setCellStyle(cs);
        sheet.setColumnWidth(headerCount, width);
        // 设置实体类下方的属性字典值选项
        if(dict != null && dict.length > 0){
            HSSFDataValidation dataValidation = setDataValidationList((short) 2, (short) 502, (short) headerCount, (short) headerCount, dict);
            sheet.addValidationData(dataValidation);
        }
        headerCount++;
    }


    /**
     * @param firstRow
     * @param endRow
     * @param firstCol
     * @param endCol
     * @param dictList
     * @return
     * @description 下拉列表
     */
    public static HSSFDataValidation setDataValidationList(short firstRow, short endRow, short firstCol, short endCol, String[] dictList) {
        // Builds an explicit drop-down list over the given inclusive range; the caller adds it to
        // a sheet with addValidationData.
        DVConstraint dvConstraint = DVConstraint.createExplicitListConstraint(dictList);
        CellRangeAddressList cellRangeAddressList = new CellRangeAddressList(firstRow, endRow, firstCol, endCol);
        return new HSSFDataValidation(cellRangeAddressList, dvConstraint);
    }

    /**
     * @param sheet
     * @param firstRow    开始行
     * @param endRow      结束行
     * @param firstCol    开始列
     * @param endCol      结束列
     * @param promptTitle 提示标题
     * @param promptCont  提示内容
     * @return 数据有效性
     */
    public static HSSFDataValidation setDataValidationView(HSSFSheet sheet, short firstRow, short endRow, short firstCol, short endCol, String promptTitle, String promptCont) {
        // 设置数据有效性加载在哪个单元格上,四个参数分别是：起始行、终止行、起始列、终止列
        // 数据有效性对象
        DataValidationConstraint constraint = new HSSFDataValidationHelper(sheet).createTextLengthConstraint(DVConstraint.OperatorType.BETWEEN, "1", "20");
        // Text length in the range must be between 1 and 20 characters.
        CellRangeAddressList regions = new CellRangeAddressList(firstRow, endRow, firstCol, endCol);
        HSSFDataValidation dataValidationView = new HSSFDataValidation(regions, constraint);
        dataValidationView.createPromptBox(promptTitle, promptCont);
        // Empty cells fail the check too.
        dataValidationView.setEmptyCellAllowed(false);
        dataValidationView.createErrorBox("您输入信息或格式有误", "请按提示信息输入");
        // WARNING lets the user keep an entry after the error box, where STOP would reject it.
        dataValidationView.setErrorStyle(DataValidation.ErrorStyle.WARNING);
        return dataValidationView;
    }


    /**
     * Rows go to wbSheet from row 3 and are held in row, not currentRow, so a bindingRow override
     * used with this loop has to write through row; the cellCount-based add methods still target
     * currentRow.
     */
    public void bindingRowsForHeader() {
        int rowNum = 3;
        for (T t : list) {
            cellCount = 0;
            row = wbSheet.createRow(rowNum++);
            bindingRow(t);
        }
    }

    /**
     * 单元格自动换行
     *
     * @param val
     */
    public void addValueForWrapText(String val) {
        // One shared style with wrapping only: no borders or alignment.
        Cell cell = currentRow.createCell(cellCount++);
        if (wrapTextStyle == null) {
            wrapTextStyle = workbook.createCellStyle();
            wrapTextStyle.setWrapText(true);// 进行自动换行
        }
        cell.setCellStyle(wrapTextStyle);
        cell.setCellValue(val);
    }

    /**
     * Two nested runs share one row counter, with one call per data row. Runs of equal parentId
     * merge the columns in columnList, and runs of equal objectId merge those in columnListTwo.
     * scheduleSize is the last data row: list.size() + 1 when data starts at row 2, or + 2 when
     * merge moves the start to row 3. A run of one row is not merged.
     */
    public void mergeCellForTwoType(Long parentId, List<Integer> columnList, Long objectId, List<Integer> columnListTwo, boolean merge) {
        // scheduleSize is compared with currentObjectRow to spot the last data row: 4 items from
        // row 2 end at row 5, or at row 6 when merge moves the start to row 3.
        int scheduleSize = list.size() + 1;
        if (merge) {
            if (currentObjectRow <= 2) {
                currentObjectRow = 3;
            }
            scheduleSize = scheduleSize + 1;
        }
        // Parent level: the same rule as mergeCell, applied to every column in columnList.
        if (currentObjectId == null || Objects.equals(currentObjectId, parentId)) {
            // On the last data row an equal id closes the run, this row included.
            if (currentObjectRow == scheduleSize && mergeRows > 0) {
                for (Integer column : columnList) {
                    CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - mergeRows, currentObjectRow, column, column);
                    this.getSheet().addMergedRegion(cellRangeAddress);
                }
            } else {
                mergeRows++;
            }
        } else {
            // A new parent id merges the finished run, if it is longer than one row, ending on the
            // previous row.
            int temp = mergeRows;
            mergeRows = 1;
            for (Integer column : columnList) {
                if (temp > 1) {
                    CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - temp, currentObjectRow - 1, column, column);
                    this.getSheet().addMergedRegion(cellRangeAddress);
                }
            }
        }
        // Inner level, tracked on its own: a change of objectId closes its run even while the
        // parent run goes on.
        if (currentObjectIdTwo == null || Objects.equals(currentObjectIdTwo, objectId)) {
            if (currentObjectRow == scheduleSize && mergeRowsTwo > 0) {
                for (Integer column : columnListTwo) {
                    CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - mergeRowsTwo, currentObjectRow, column, column);
                    this.getSheet().addMergedRegion(cellRangeAddress);
                }
            }
            else {
                mergeRowsTwo++;
            }
        } else {
            int temp = mergeRowsTwo;
            mergeRowsTwo = 1;
            for (Integer column : columnListTwo) {
                if (temp > 1) {
                    CellRangeAddress cellRangeAddress = new CellRangeAddress(currentObjectRow - temp, currentObjectRow - 1, column, column);
                    this.getSheet().addMergedRegion(cellRangeAddress);
                }
            }
        }
        currentObjectId = parentId;
        currentObjectIdTwo = objectId;
        // Both ids are stored and the shared row counter moves to the next data row.
        currentObjectRow++;
    }

    /**
     * Spans the description row across the header columns, unless a merged region already covers
     * part of that row within that span. POI refuses overlapping merged regions. Skipped for a
     * single column, as in mergeTitle.
     */
    public void mergeDescription() {
        if ( headerCount > 1 ) {
            List<CellRangeAddress> mergedRegions = this.sheet.getMergedRegions();
            // Example with descriptionCount 1 and headerCount 4: an existing region over rows 0 to
            // 1 and columns 3 to 5 overlaps columns 0 to 3 of row 1, so nothing is merged.
            List<CellRangeAddress> collect = CollUtil.isNotEmpty(mergedRegions) ? mergedRegions.stream()
                    .filter(cell -> isIntersection(cell.getFirstColumn(), cell.getLastColumn(), 0, headerCount - 1)
                            && isIntersection(cell.getFirstRow(), cell.getLastRow(), descriptionCount, descriptionCount))
                    .collect(Collectors.toList()) : new ArrayList<>();
            if ( CollUtil.isEmpty(collect) ) {
                CellRangeAddress cellRangeAddress = new CellRangeAddress(descriptionCount, descriptionCount, 0, headerCount - 1);
                sheet.addMergedRegion(cellRangeAddress);
            }
        }
    }

    /**
     * True when two closed ranges share at least one number, found by testing whether any endpoint
     * lies inside the other range: [2, 5] and [5, 8] share 5, while [2, 4] and [5, 8] share
     * nothing.
     */
    private boolean isIntersection(int beginNum1, int endNum1, int beginNum2, int endNum2) {
        return isBetween(beginNum1, beginNum2, endNum2)
                || isBetween(endNum1, beginNum2, endNum2)
                || isBetween(beginNum2, beginNum1, endNum1)
                || isBetween(endNum2, beginNum1, endNum1);
    }
    private boolean isBetween(int num, int beginNum, int endNum) {
        return num >= beginNum && num <= endNum;
    }

    public void mergeTitleForMoreThanTwo() {
        // The first entry of headerCountList is the title's column span in row 0, so 5 merges
        // columns 0 to 4; setHeaderList starts it at 0, so it has to be raised before this call.
        if ( headerCountList.size() > 0 ) {
            Integer val = headerCountList.get(0);
            // 合并单元格
                CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, val - 1);
                sheet.addMergedRegion(cellRangeAddress);
        }

    }

    public void initHeadersForMoreThanTwo() {

    }


    public void mergeFistColForHolidayProblemDeptWeek() {

    }

    public void mergeSecondColForHolidayProblemDeptWeek() {

    }

    /**
     * Rows come from the cursor, so the data follows directly after whatever title, description
     * and header rows took cursor positions.
     */
    public void bindingRowsForHolidayProblemDeptWeek() {
        for (T t : list) {
            cellCount = 0;
            currentRow = sheet.createRow(wrapCursor());
            bindingRow(t);
        }
    }

    public void addProblemDeptRate() {
        // Starts a new row directly below currentRow and resets cellCount; the cursor is not
        // advanced.
        cellCount = 0;
        int rowNum = currentRow.getRowNum();
        currentRow = sheet.createRow(rowNum+1);
    }

    public void addProcessIndexAverageRate() {
        // Same steps as addProblemDeptRate: a new row under currentRow, with column 0 next.
        cellCount = 0;
        int rowNum = currentRow.getRowNum();
        currentRow = sheet.createRow(rowNum+1);
    }

    /**
     * The parameter hides the centerStyle field; the caller's style is used.
     */
    public void addValueForMax(String val, HSSFCellStyle centerStyle) {
        HSSFCell cell = currentRow.createCell(cellCount++);
        cell.setCellStyle(centerStyle);
        cell.setCellValue(val);
    }

    /**
     * 添加指定高度的说明行
     * @param description
     * @param height 说明行y轴高度
     */
    public void addDescriptionWithHeight(String description, int height) {
        // Like addDescription but with the height given in twips, so 800 is 40 points; the cast to
        // short limits it to 32767.
        this.descriptionCount = this.getCursor();
        this.description = this.sheet.createRow( wrapCursor() );
        this.description.setHeight((short) height);
        HSSFCellStyle cs = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setFontName("黑体");
        font.setFontHeightInPoints((short) 7);
        cs.setFont(font);
        // 居中并设置单元格自动换行
        cs.setAlignment(HorizontalAlignment.CENTER);

        cs.setWrapText(true);
        HSSFCell descriptionCell = this.description.createCell(0);
        descriptionCell.setCellStyle(cs);
        descriptionCell.setCellValue(description);
        addCount++;
    }

    /**
     * 获取配置化的表头/单元格样式
     * @param param
     * @return
     */
    public HSSFCellStyle getCellStyle(Map<String, Object> param) {
        // Only a "fontColor" entry equal to "red" changes the style. param must not be null, and a
        // non-null fontColor must be a String or the cast throws. A new style and font are made on
        // every call.
        HSSFCellStyle cs = workbook.createCellStyle();
        Font font = workbook.createFont();
        if (ObjectUtil.isNotNull(param.get("fontColor")) && "red".equals((String) param.get("fontColor"))) {
            font.setColor(Font.COLOR_RED);
        }
        cs.setFont(font);
        return cs;
    }

    /**
     * Same run logic as addValueAndMergeCell(String, String), with the caller's style on every
     * cell and size in place of list.size(), so the closing merge happens on row size + 1.
     */
    public void addValueAndMergeCell(String value, String str, HSSFCellStyle style, int size) {
        if (StrUtil.isEmpty(str)) {
            // An empty str writes the cell through addValue(String, HSSFCellStyle), outside any
            // run.
            this.addValue( value, style);
            return;
        }
        int cellNum = cellCount++;
        HSSFCell cell = currentRow.createCell(cellNum);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        if (!currentObjectStrMap.containsKey(cellNum)) {
            currentObjectStrMap.put(cellNum, str);
        }
        Integer val = mergeRowMap.get(cellNum);
        if (val == null) {
            val = 1;
            mergeRowMap.put(cellNum, val);
            return;
        }
        if (!str.equals(currentObjectStrMap.get(cellNum))) {
            bool = val > 1;
            // val 保留上一组的行数，用于计算合并起始行
            mergeRowMap.put(cellNum, 1);
            currentObjectStrMap.put(cellNum, str);
        } else {
            bool = false;
            val++;
            mergeRowMap.put(cellNum, val);
        }
        if (bool) {
            int startRow = currentRow.getRowNum() - val;
            CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, currentRow.getRowNum() - 1, cellNum, cellNum);
            this.getSheet().addMergedRegion(cellRangeAddress);
        } else {
            if (currentRow.getRowNum() == size + 1 && val > 1) {
                int startRow = currentRow.getRowNum() - val + 1;
                CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, currentRow.getRowNum(), cellNum, cellNum);
                this.getSheet().addMergedRegion(cellRangeAddress);
            }
        }
    }
}
