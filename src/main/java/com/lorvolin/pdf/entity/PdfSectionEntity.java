package com.lorvolin.pdf.entity;

/** An entry of a PDF's table of contents, made by the native pdfium side; callers only count them. */
public class PdfSectionEntity {
}
