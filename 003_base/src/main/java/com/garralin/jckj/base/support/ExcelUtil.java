/*
 * Reads an uploaded spreadsheet into annotated objects, and writes a list of such objects as an
 * .xls download, both through easypoi. Import only sets the title and header row counts before
 * delegating and closing the upload stream. Export builds the workbook, handles the empty-list
 * template case, sets the response headers and streams the workbook, which is closed when writing
 * ends.
 */
package com.garralin.jckj.base.support;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel导入导出（easypoi，按实体的 @Excel 注解映射列）
 */
public class ExcelUtil {

    /**
     * @param titleRows  标题行数
     * @param headerRows 表头行数
     */
    public static <T> List<T> importExcel(MultipartFile file, int titleRows, int headerRows, Class<T> pojoClass) throws Exception {
        ImportParams params = new ImportParams();
        params.setTitleRows(titleRows);
        params.setHeadRows(headerRows);
        // The upload stream is closed when import finishes, including when it fails.
        try (InputStream in = file.getInputStream()) {
            return ExcelImportUtil.importExcel(in, pojoClass, params);
        }
    }

    /**
     * 导出为 .xls 附件写入响应
     */
    public static void exportExcel(List<?> list, String title, String sheetName, Class<?> pojoClass, String fileName,
                                   boolean isCreateHeader, HttpServletResponse response) throws Exception {
        ExportParams exportParams = new ExportParams(title, sheetName);
        exportParams.setCreateHeadRows(isCreateHeader);
        // easypoi 4.4.0 按第二行计算自动列宽，空列表（导出模板）时先导出一行空对象，再删去该行
        boolean template = list.isEmpty();
        // For an empty list, one new instance of pojoClass is exported so the sheet has a data row
        // to size columns from; this needs an accessible no-argument constructor.
        try (Workbook workbook = ExcelExportUtil.exportExcel(exportParams, pojoClass, template ? new ArrayList<Object>(Collections.singletonList(pojoClass.newInstance())) : list)) {
            if (template) {
                // Drops that placeholder row, so the download holds only the headers.
                workbook.getSheetAt(0).removeRow(workbook.getSheetAt(0).getRow(1));
            }
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/vnd.ms-excel");
            // The file name is URL-encoded in UTF-8 so non-ASCII names survive the header;
            // URLEncoder turns spaces into '+'.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName + ".xls", "UTF-8"));
            workbook.write(response.getOutputStream());
        }
    }
}
