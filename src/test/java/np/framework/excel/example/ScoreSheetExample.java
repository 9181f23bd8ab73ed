/*
 * Exports a list of scores as an .xls sheet: a title, a three-column header, one data row per
 * score, and a merged description below the data. main calls the steps in order: titles, then
 * headers, then the title merge, the data rows and the description. Each data row merges the
 * department cell with the rows around it that share the same department. Writes the file to the
 * target directory and prints its path.
 */
package np.framework.excel.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import np.framework.excel.core.util.ExcelProcessor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 示例：导出部门成绩表，部门列相同的行合并。
 * Run with: mvn -q test-compile exec:java
 */
public class ScoreSheetExample extends ExcelProcessor<ScoreSheetExample.Score> {

    public record Score(String dept, String name, Double score) {
    }

    public ScoreSheetExample(List<Score> list) {
        super(list);
    }

    @Override
    public void initTitle() {
        addTitle("部门成绩表");
    }

    @Override
    public void initHeaders() {
        setHeader(getSheet().createRow(wrapCursor()));
        // Column widths are in 1/256 of a character, so 20 * 256 is about 20 characters wide.
        addHeader("部门", 20 * 256);
        addHeader("姓名", 20 * 256);
        addHeader("成绩", 12 * 256);
    }

    @Override
    public void bindingRow(Score score) {
        // The department is both the value and the merge key, so equal departments in a row merge
        // into one cell.
        addValueAndMergeCell(score.dept(), score.dept());
        addValue(score.name());
        addValueForScore(score.score());
    }

    @Override
    public void initDescription() {
        // Data rows do not move the cursor, so the description goes below the last of them.
        setCursor(2 + getList().size());
        // With four scores the cursor becomes 2 + 4 = 6, the first row after the data.
        addDescription("说明：成绩四舍五入保留两位小数");
        mergeDescription();
    }

    public static void main(String[] args) throws IOException {
        List<Score> scores = List.of(
                new Score("研发部", "张三", 92.456),
                new Score("研发部", "李四", 85.0),
                new Score("市场部", "王五", 78.5),
                new Score("市场部", "赵六", 0.0));
        HSSFWorkbook workbook = new HSSFWorkbook();
        ScoreSheetExample processor = new ScoreSheetExample(scores);
        processor.setWorkbook(workbook).setSheet(workbook.createSheet("成绩"));
        processor.initTitle();
        processor.initHeaders();
        // Runs after initHeaders because the title merge takes its width from the header columns;
        // with no headers it adds no region.
        processor.mergeTitle();
        processor.bindingRows();
        processor.initDescription();
        File file = new File("target/score-sheet.xls");
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
