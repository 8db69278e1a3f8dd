/*
 * Unpacks downloaded content into its resources directory, loads page text into the page table,
 * and records every resource file in the database. When content protection is on, it also renames
 * each resource file and stores that file's first bytes (up to 100) in its row while zeroing them
 * on disk. getContentCacheDirWithExtract reverses that step into a per-content cache directory and
 * marks the cache complete with a marker file. initializeContent has to run first, because the
 * cache, PDF and movie lookups read the resource rows it writes. When protection is off, those
 * lookups use the resources directory directly. A size limit on the cache makes each rebuild
 * delete the oldest sibling cache directory.
 */
package jp.ralnovio.abook.abv.bl.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMarkingDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMemoDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentOldPdfDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentResourceDao;
import jp.ralnovio.abook.abv.bl.dto.AbstractDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentMemoDto;
import jp.ralnovio.abook.abv.bl.dto.ContentOldPdfDto;
import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;
import jp.ralnovio.abook.abv.bl.dto.ContentResourceDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

/**
 * Lazily created shared instance whose only state is the three DAOs fetched in the constructor, so
 * every caller works through the same DAO objects.
 */
public class ContentFileExtractor
{
	
	/**
	 * ＜用途＞
	 * コンテンツの実体ファイルとデータベースを管理する。
	 * 
	 * 
	 * ＜詳細＞
	 * 次のインターフェースを提供する。
	 * 	・コンテンツZIPから復号・解凍(データベースに登録)
	 * 	・リソースディレクトリ⇒コンテンツキャッシュディレクトリ(データベースの情報で復号)
	 * コンテンツの実体は次のディレクトリに格納される
	 * ABVEnvironment.getInstance().getContentResourcesDirectoryPath(contentId, isMigrated)
	 * コンテンツの各リソースは上記のディレクトリ配下にSubDirectoryをツリーとしてHashされたファイル名で
	 * 格納される。
	 * データベースには、ハッシュされたファイル名、オリジナルファイル名、ディレクトリ情報、ファイルの先頭バイト列などが格納される。
	 */
	
	private static ContentFileExtractor instance;

	/**
	 * Marker written into a cache directory only after every resource row has been restored there;
	 * isCompleteContentExtract checks nothing but that this file exists.
	 */
	private static final String COMPLETE_FILE = "complete.file";
	
	/**
	 * 操作ガイドPDFファイル名
	 */
	public static final String GUIDE_PDF_FILE_NAME = "ABookCheckManual.pdf";

	private static final String TAG = "ContentFileExtractor"; 
	
	private ContentDao contentDao;
	
	private ContentResourceDao contentResourceDao;
	
	private ContentOldPdfDao contentOldPdfDao;
	
	private ContentFileExtractor()
	{
		contentDao = AbstractDao.getDao(ContentDao.class);
		contentResourceDao = AbstractDao.getDao(ContentResourceDao.class);
		contentOldPdfDao = AbstractDao.getDao(ContentOldPdfDao.class);
	}
	
	/**
	 * The first call creates the instance under a class lock, and later calls return that same
	 * object after the outer null check without locking.
	 */
	public static ContentFileExtractor getInstance(){
		if(instance == null){
			synchronized(ContentFileExtractor.class){
				if(instance == null){
					instance = new ContentFileExtractor();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * コンテンツ用リソースの準備。
	 * 	・コンテンツのZIPファイルを展開(復号・解凍)して
	 * 		リソースディレクトリに展開する
	 * 	・データベースにコンテンツリソースを登録
	 * 	・コンテンツリソースディレクトリを作成
	 * 		展開したコンテンツファイルをハッシュ化して
	 * 		コンテンツリソースディレクトリに配置する。
	 * 		appendTest.mp4 →　A237f7286e
	 * @param contentId コンテンツID
	 * @param resourceZipPath コンテンツZIPパス
	 * @param safetyResourceZipPath サムネイルZIPパス(ログ出力のみ)
	 * @param content コンテンツ情報
	 * @throws Exception
	 */
	public void initializeContent(long contentId, String resourceZipPath, String safetyResourceZipPath,  ContentDto content) throws Exception
	{
		Logger.v(TAG, "initializeContent contentId=%s resourceZipPath=%s imageZipPath=%s", contentId, resourceZipPath, safetyResourceZipPath);

		/**
		 * リソースディレクトリのパスを取得
		 */
		File resourcesDirectory;
		// The false flag selects the same non-migrated resources path that
		// getContentCacheDirWithExtract later decrypts from.
		String resourcesDirectoryPath = ABVEnvironment.getInstance().getContentResourcesDirectoryPath(content.contentId,false);
		resourcesDirectory = new File(resourcesDirectoryPath);
		
		/**
		 * キャッシュディレクトリ及びリソースディレクトリを削除
		 */
		FileUtil.delete(ABVEnvironment.getInstance().getContentCacheDirectory(contentId));
		// Both the cache and the resource directories are deleted before unpacking, so files from
		// an earlier download cannot survive. Registration later walks whatever is on disk, so any
		// leftover file would also get a row.
		FileUtil.delete(resourcesDirectoryPath);
		
		/**
		 * ZIPファイルを展開してrawフォルダに配置
		 */
		extractZipFile(contentId,resourceZipPath, resourcesDirectoryPath);
		
		/**
		 * 付加コンテンツのZIPファイルを展開
		 */
		extractResourceZipFile(contentId, resourcesDirectoryPath, resourcesDirectory);
		
		/**
		 * ページテキストをDBに登録し、リソースファイルをハッシュ化してDBに登録
		 */
		doContentResourceFile(contentId, resourcesDirectory);

		// Rebuilding the cache here also runs the cache-size cleanup; the returned path is only
		// logged, and it is null when any resource failed to restore.
		String cacheDir = getContentCacheDirWithExtract(contentId);
		Logger.i(TAG,"extract content files to cache dir. contentId=%s, cacheDir=%s", contentId, cacheDir);
	}

	/**
	 * 付加コンテンツZIPファイル解凍ロジック
	 * @param contentPath
	 * @param resourcesDirectory
	 * @throws ZipException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ABVException 
	 */
	private void extractResourceZipFile(long contentId,String contentPath,File resourcesDirectory) throws ZipException,NoSuchAlgorithmException, IOException, ABVException {
		/**
		 * 3Dコンテンツ
		 */
		if(new File(ABVEnvironment.getInstance().getContent3DzipName(contentPath)).exists()){
			// The 3D archive path is derived from the resources directory, so it exists only if
			// the main ZIP contained it. The three-argument extractZipFile deletes the archive
			// after unpacking it.
			extractZipFile(contentId, ABVEnvironment.getInstance().getContent3DzipName(contentPath), contentPath);
		}
		
		/**
		 * フィルター
		 */
		 FilenameFilter zipFilter = new FilenameFilter() {
			    // The match is case-sensitive, so an archive ending in upper-case .ZIP is not
			    // selected and stays packed.
			    public boolean accept(File dir, String name) {
			        return name.endsWith(".zip");
			    }
		 };
		
		/**
		 * 360パノラマ画像
		 */
		File panoPath = new File(ABVEnvironment.getInstance().getPanoImageName(contentPath));
		// Panorama, task PDF and task list archives share one pattern. The outer ZIP is unpacked
		// into its own directory, then each ZIP lying directly in that directory goes into a
		// sibling folder named without the extension. For example, dir/a.zip is unpacked to dir/a
		// and then deleted.
		if(panoPath.exists()){
			String dirName = ABVEnvironment.getInstance().getPanoImageDirName(contentPath);
			extractZipFile(contentId, panoPath.getPath(), dirName);
			
			File[] files = new File(dirName).listFiles(zipFilter);
			if(files != null){
				for(File file : files){
					// パスから末尾のzip拡張子を削除したものをサブディレクトリで利用する
					String subDir = file.getPath().replace(".zip", "");
					extractZipFile(contentId, file.getPath(), subDir);
				}
			}
		}
		
		/**
		 * 作業報告PDFファイル
		 */
		File taskPdfZip = new File(ABVEnvironment.getInstance().getTaskPdfFileName(contentPath));
		if(taskPdfZip.exists()){
			String dirName = ABVEnvironment.getInstance().getTaskPdfDirName(contentPath);
			extractZipFile(contentId, taskPdfZip.getPath(), dirName);
			
			File[] files = new File(dirName).listFiles(zipFilter);
			if(files != null){
				for(File file : files){
					// パスから末尾のzip拡張子を削除したものをサブディレクトリで利用する
					String subDir = file.getPath().replace(".zip", "");
					extractZipFile(contentId, file.getPath(), subDir);
				}
			}
		}

		/**
		 * 作業報告リスト
		 */
		File taskListZip = new File(ABVEnvironment.getInstance().getTaskListName(contentPath));
		if(taskListZip.exists()){
			String dirName = ABVEnvironment.getInstance().getTaskListDirName(contentPath);
			extractZipFile(contentId, taskListZip.getPath(), dirName);
			
			File[] files = new File(dirName).listFiles(zipFilter);
			if(files != null){
				for(File file : files){
					// パスから末尾のzip拡張子を削除したものをサブディレクトリで利用する
					String subDir = file.getPath().replace(".zip", "");
					extractZipFile(contentId, file.getPath(), subDir);
				}
			}
		}

		/**
		 * 工程リスト
		 */
		File processListZip = new File(ABVEnvironment.getInstance().getProcessListName(contentPath));
		if(processListZip.exists()){
			String dirName = ABVEnvironment.getInstance().getProcessListDirName(contentPath);
			extractZipFile(contentId, processListZip.getPath(), dirName);
			
			// Process lists nest one level deeper: every entry under phaseList is listed, and the
			// ZIPs directly inside each of those entries are unpacked.
			String dirName2 = dirName + "/phaseList";	
			File[] files = new File(dirName2).listFiles();
			if(files != null){
				for(File file2 : files){
					String dirName3 = file2.getPath();
					// Reassigning files here does not disturb the outer loop, because an enhanced
					// for over an array evaluates the array expression once, before the first
					// iteration.
					files = new File(dirName3).listFiles(zipFilter);
					if(files != null){
						for(File file : files){
							// パスから末尾のzip拡張子を削除したものをサブディレクトリで利用する
							String subDir = file.getPath().replace(".zip", "");
							extractZipFile(contentId, file.getPath(), subDir);
						}
					}	
				}
			}
		}
			
		/**
		 * その他の付加コンテンツ
		 */
		ContentDto content = contentDao.getContent(contentId);
		if(content == null || content.contentType == null){
			Logger.w(TAG,"No Data ContentDto or contentType:" + contentId);
			return;
		}
		String contentType = content.contentType.toLowerCase(Locale.US);
		// For every type except "other" (compared after US-locale lower-casing), each top-level
		// ZIP becomes a folder of the same name, e.g. res/page1.zip is unpacked into res/page1.
		if(!"other".equals(contentType)){
			File[] files = resourcesDirectory.listFiles(zipFilter);
			if(files != null){
				for(int i = 0 ; i < files.length; i++){
					// パスから末尾のzip拡張子を削除したものをサブディレクトリで利用する
					String subDir = (resourcesDirectory.getPath() + "/" + files[i].getName()).replace(".zip", "");
					extractZipFile(contentId, files[i].getPath(), subDir);
					
					/**
					 *  入力フォームがある場合の処理
					 */
					if(files[i].getName().endsWith("ENQUETE.zip")){
						// Archives whose names end in ENQUETE.zip hold form pages, which get their
						// submit method rewritten after unpacking.
						postToGet(subDir);
					}
				}
			}
		}
	}

	/**
	 *  HTMLデータがPOSTの場合は処理対象とする
	 * @param subDir
	 * @throws IOException 
	 */
	private void postToGet(String subDir) throws IOException {
		
		Logger.d(TAG, "HTML \ud3f4\ub354 \ud328\uc2a4 : %s", subDir);

		// Only index.html and index_s.html directly inside the unpacked folder are rewritten; each
		// missing one is skipped, and each present one is overwritten in place.
		String indexDir = subDir + "/index.html";
		String indexDirPost = subDir + "/index_s.html";

		File indexFile = new File(indexDir);
		File indexFilePost = new File(indexDirPost);

		if(indexFile.exists()){
			postToGetFile(indexDir, indexFile);
		}

		if(indexFilePost.exists()){
			postToGetFile(indexDirPost, indexFilePost);
		}
	}


	/**
	 * HTMLをGetに書き換える
	 * @param outPath 出力先パス
	 * @param file 読み込むHTMLファイル
	 * @throws IOException
	 */
	private void postToGetFile(String outPath, File file) throws IOException {
		// Reads the whole file into memory with the platform default charset, rewrites the method
		// attribute, and writes the text back to outPath encoded as UTF-8, replacing the original
		// file.
		BufferedInputStream bufferedInput = null;
		BufferedOutputStream bufferedOutput = null;
		try {
			// 入力ファイルの指定
			FileInputStream fileInputStream = new FileInputStream(file);

			//バッファリングの設定
			BufferedReader bufferedReader = null;
			bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

			//溜め込み用
			StringBuilder stringBuilder = new StringBuilder();
			int readLength = 0;
			int length = 1024*1024;
			//一時読み込み用
			char[] buffer = new char[length];
			do{
				//読み込んだ文字数
				readLength = bufferedReader.read(buffer);
				// A full read appends the whole buffer, while a short read appends only readLength
				// chars, so chars left over from an earlier, longer read are never copied.
				if(readLength == -1){
					break;
				} else if(readLength == length){
					stringBuilder.append(buffer);
				} else{
					for(int i = 0; i < readLength; i++){
						stringBuilder.append(buffer[i]);
					}
				}
			}while(true);
			//whileでeofになったらclose
			bufferedReader.close();

			String indexFileForGetMethud = new String(stringBuilder.toString());

			// The match is exact and case-sensitive: method="post" becomes method="get", while
			// spellings such as METHOD="POST" or single-quoted values stay unchanged.
			indexFileForGetMethud = indexFileForGetMethud.replace("method=\"post\"", "method=\"get\"");

			bufferedInput = new BufferedInputStream(new ByteArrayInputStream(indexFileForGetMethud.toString().getBytes("UTF-8")), 1024);

			bufferedOutput = new BufferedOutputStream(new FileOutputStream(outPath));
			byte[] buffer1 = new byte[1024];
			int len1;
			while ((len1 = bufferedInput.read(buffer1, 0, buffer1.length)) != -1) {
				bufferedOutput.write(buffer1, 0, len1);
			}
			bufferedOutput.flush();
		} finally {
			if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (IOException e) {
				}
			}
			if (bufferedOutput != null) {
				try {
					bufferedOutput.close();
				} catch (IOException e) {
				}
			}
		}
	}


	/**
	 * 復号したコンテンツ添付ファイルの処理
	 * @param contentId
	 * @param resourcesDirectory
	 * @throws IOException 
	 */
	private void doContentResourceFile(long contentId, File resourcesDirectory) throws IOException {
		/**
		 * コンテンツ管理テーブル登録：ページテキストファイルから管理テーブルに登録
		 */
		saveContentPage(contentId, resourcesDirectory);
		
		/**
		 * リソースファイルをハッシュ化　＋　コンテンツリソース管理テーブル登録
		 */
		ContentResourceDao contentResourceDao = AbstractDao.getDao(ContentResourceDao.class);
		// Resource rows are written in one transaction. On any failure it is rolled back, the
		// whole resources directory is deleted, and the error is rethrown as IOException.
		// saveContentPage runs before this with its own transaction, and its failures skip this
		// cleanup.
		try
		{
			contentResourceDao.beginTransaction();
			
			List<AbstractDto> contentResourceDtoList = new ArrayList<AbstractDto>();
			// With protection on, every file is renamed and header-zeroed while the DTO list is
			// built. The content's old rows are then deleted and the new list inserted, so rows
			// always match the renamed files on disk.
			if (ABVEnvironment.getInstance().isContentProtected)
			{
				String encryptKey = ABVEnvironment.getInstance().encryptKey;
				
				// A blank key throws before any file is renamed; the catch below still rolls back
				// and deletes the resources directory.
				if (StringUtil.isNullOrWhiteSpace(encryptKey))
				{
					throw new IllegalArgumentException("encryptKey is null or empty.");
				}
				
				encryptContentResource(contentId, resourcesDirectory, resourcesDirectory, encryptKey, contentResourceDtoList);
				contentResourceDao.deleteContentResources(contentId);
				contentResourceDao.insertContentResource(contentId, contentResourceDtoList);
				
			}
			else
			{
				registerContentResource(contentId, resourcesDirectory, resourcesDirectory, contentResourceDtoList);
			}
			
			contentResourceDao.commit();	

		}
		catch (Exception e)
		{
			Logger.e(TAG, "insert or update contentResources failed." , e);
			contentResourceDao.rollback();
			FileUtil.delete(resourcesDirectory);
			throw new IOException(e);
		}
	}
	
	/**
	 * コンテンツリソースを再生成
	 * @param contentId
	 * @param contentPath
	 * @throws ZipException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ABVException 
	 */
	public void doContentResource(long contentId, String contentPath) throws ZipException,NoSuchAlgorithmException, IOException, ABVException{
		/**
		 * 親ディレクトリのリソースファイルをコンテンツディレクトリへ移動
		 */
		File[] files = new File(contentPath).getParentFile().listFiles();
		// Plain files in the parent of contentPath are moved in, except json.txt and names
		// containing __THM or __THUMBIG. A file whose rename fails stays in the parent and is
		// therefore not registered.
		if(files != null){
			for(File file : files){
				if(file.isFile() && !file.getName().equals("json.txt") 
						&&!file.getName().contains("__THM")
						&& !file.getName().contains("__THUMBIG")){
					file.renameTo(new File(contentPath + "/" +file.getName()));
				}
			}
		}
		
		/**
		 * ZIP解凍
		 */
		File resourcesDirectory = new File(contentPath);
		// Nested archives are unpacked before the resource walk so that the files they contain get
		// rows too.
		extractResourceZipFile(contentId, contentPath, resourcesDirectory);
		
		/**
		 * コンテンツリソース再生成
		 */
		doContentResourceFile(contentId, resourcesDirectory);
	}

	
	
	/**
	 * Depth-first walk that adds one DTO per regular file, with no rename and no header.
	 * Directories themselves get no row.
	 */
	private void registerContentResource(long contentId, File currentDirectory, File rootDirectory,
			List<AbstractDto> contentResourcesDtoList)
	{
		if(currentDirectory.isDirectory())
		{
			File[] fileList = currentDirectory.listFiles();
			
			if(fileList != null)
			{
				for(File file : fileList)
				{
					registerContentResource(contentId, file, rootDirectory, contentResourcesDtoList);
				}
			}
		}
		else
		{			
			ContentResourceDto dto = new ContentResourceDto();
			
			dto.contentId = contentId;
			dto.resourceFileName = currentDirectory.getName();
			// subDirectory is the parent path with the root path removed. For example, root /r and
			// file /r/a/b.png give subDirectory /a, and a file directly in the root gives an empty
			// string.
			dto.subDirectory = currentDirectory.getParent().replace(rootDirectory.getPath(), "");
			
			contentResourcesDtoList.add(dto);
		}
	}
	
	/**
	 * リソースファイルをHASH化して、ファイル名をDB登録する
	 * ファイルの先頭バイト列はDBに退避し、ファイル側はゼロで埋める
	 * @param contentId
	 * @param rootDirectory
	 * @param currentDirectory
	 * @param encryptKey
	 * @param contentResourcesDtoList
	 * @throws IOException
	 */
	private void encryptContentResource(long contentId, File rootDirectory, File currentDirectory,
			String encryptKey, List<AbstractDto> contentResourcesDtoList) throws IOException
	{
		if(currentDirectory.isDirectory())
		{
			// Children are listed before any of them is renamed, so renaming files in this
			// directory does not change the array being walked.
			File[] fileList = currentDirectory.listFiles();
			
			if(fileList != null)
			{
				for(File file : fileList)
				{
					encryptContentResource(contentId, rootDirectory, file, encryptKey, contentResourcesDtoList);
				}
			}
		}
		else
		{
			ContentResourceDto dto = encryptResourceFile(contentId, rootDirectory, currentDirectory, encryptKey);
			
			if (dto != null)
			{
				contentResourcesDtoList.add(dto);
			}
		}
	}



	/**
	 * ハッシュ化されたリソースファイルをコピーし、退避していた先頭バイト列を書き戻す
	 * @param dto
	 * @param fromDir
	 * @param toDir
	 * @return 成功した場合はtrue
	 */
	public boolean decryptResourceFile(ContentResourceDto dto,File fromDir,File toDir)
	{
		// Returns false without touching disk when the DTO or the target is null or the source is
		// not an existing directory.
		boolean result = false;
		if (dto == null || fromDir == null || !fromDir.exists() || !fromDir.isDirectory() || toDir == null)
		{
			return result;
		}
		
		Logger.d(TAG, "[decryptResourceFile]: dto=%s, from=%s, to:%s",dto.resourceFileName,fromDir.getAbsolutePath(),toDir.getAbsolutePath());
		// Paths are built by plain concatenation, so subDirectory must be empty or begin with a
		// separator, which is how both walkers produce it.
		File hashedFile = new File(fromDir.getPath() + dto.subDirectory, dto.hashedFileName);
		File toFile = new File(toDir.getPath() + dto.subDirectory, dto.resourceFileName);
		
		if (hashedFile.exists() && hashedFile.isFile())
		{
			try
			{
				// A failed copy ends with false and writes nothing back, leaving any partial copy
				// to FileUtil.copy.
				if (!FileUtil.copy(hashedFile,toFile, true))
				{
					Logger.e(TAG,"Copy a resource file has failed on decryptResourceFile.");
					return result;
				}
		
				// The saved bytes overwrite the zeroed start of the copy, restoring the original
				// content. When no header was saved, as for an empty file, the plain copy is
				// already complete.
				if (dto.hashedFileHeader != null && dto.hashedFileHeader.length> 0)
				{
					RandomAccessFile raFile = null;
					try
					{
						raFile = new RandomAccessFile(toFile , "rw");
						raFile.seek(0);
						raFile.write(dto.hashedFileHeader,0,dto.hashedFileHeader.length);
						// The restored file gets mode 750. If the write or the chmod throws, the
						// copy is deleted so a zero-headed file is not left in the cache.
						RuntimeUtil.exec("chmod 750 " + toFile);
						result = true;
					}
					catch (Exception e)
					{
						Logger.e(TAG, "[decryptResourceFile]: chmod fail." + dto.resourceFileName,e);
						FileUtil.delete(toFile);
						return result;
					}
					finally
					{
						if(raFile != null){
							raFile.close();
						}
					}
				}
				result = true;
			}
			catch (Exception e)
			{
				Logger.e("Copy a resource file has failed on decryptResourceFile.", e);
				FileUtil.delete(toFile);
			}
		}

		return result;
	}
	
	/**
	 * Renames one file to a name derived from its encrypted original name. It then saves the
	 * file's first bytes into the returned DTO and zeroes them on disk, so neither the name nor
	 * the start of the file is readable without the row.
	 */
	private ContentResourceDto encryptResourceFile(long contentId, File rootDirectory, File currentDirectory, String encryptKey) throws IOException
	{
		File encriptedFile = null;
		RandomAccessFile raFile = null;
		ContentResourceDto dto = null;
		try
		{
			// The encrypted form of the original file name is turned into a BigInteger and printed
			// in base 16 to give the stored name.
			String hashedFileName = new String(new BigInteger(SecurityUtil.encrypt(currentDirectory.getName(), encryptKey)).toString(16));
			
			encriptedFile = new File(currentDirectory.getParent(), hashedFileName);
			
			// The move stays within the same directory. A failed move throws, which makes
			// doContentResourceFile roll back and delete the resources directory.
			if (!FileUtil.move(currentDirectory, encriptedFile, true))
			{
				Logger.e(TAG, "Rename a resource file has failed on encryptResourceFileName.");
				throw new IOException("File move failed. " + currentDirectory);
			}
			
			dto = new ContentResourceDto();
			
			dto.contentId = contentId;
			// currentDirectory still holds the pre-move path, so getName yields the original file
			// name that decryptResourceFile later restores.
			dto.resourceFileName = currentDirectory.getName();
			dto.subDirectory = currentDirectory.getParent().replace(rootDirectory.getPath(), "");
			dto.hashedFileName = hashedFileName;
			
			raFile = new RandomAccessFile(encriptedFile,"rw");
			raFile.seek(0);
			// The header is min(length, 100) bytes. For example, a 40-byte file saves 40 bytes and
			// a 5 MB file saves 100. An empty file reads nothing, so its hashedFileHeader stays
			// null.
			int headerLength = (int) (raFile.length()<100 ? raFile.length() : 100);
			byte[] header = new byte[headerLength];
			int readLength = raFile.read(header,0,header.length);

			if(readLength > 0)
			{
				dto.hashedFileHeader = header;
				raFile.seek(0);
				// Exactly the bytes that were read are zeroed, so the file on disk lacks precisely
				// what the row holds.
				for(int i = 0 ; i < readLength ; i++ )
				{
					raFile.write(0);
				}
			}
		}
		catch (IOException e)
		{
			Logger.e("Rename a resource file has failed on encryptResourceFileName.", e);
			// On an IOException the hashed file is deleted before rethrowing. When the failure
			// comes after the move, that deletes the only copy of this resource.
			try
			{
				FileUtil.delete(encriptedFile);
			}
			catch (Exception ex)
			{
				Logger.e(SecurityUtil.class.getSimpleName(), "file delete failed. dest=" + encriptedFile + " : " + ex.toString());
			}
			throw e;
		}
		finally
		{
			if(raFile != null){
				try {
					raFile.close();
				} catch (IOException e) {
				}
			}
		}
		return dto;
	}

	/**
	 * ページテキストファイルからコンテンツページ管理テーブルを更新し、ページテキストファイルを削除する
	 * @param contentId
	 * @param resourcesDirectory
	 */
	private void saveContentPage(long contentId, File resourcesDirectory)
	{
		// Each text file's page number is matched against the existing rows. A matching row is
		// deleted, reinserted with the new text and dropped from the in-memory list, and an
		// unmatched number inserts a new row. Rows still in the list afterwards have no text file
		// and are deleted.
		ContentPageDao contentPageDao = AbstractDao.getDao(ContentPageDao.class);
		File[] pageTexts = ContentFileUtil.getPageTexts(resourcesDirectory);
		List<ContentPageDto> contentPages = contentPageDao.getContentPages(contentId);
		
		if (pageTexts != null && pageTexts.length > 0)
		{
			try
			{
				contentPageDao.beginTransaction();
				
				for (int i = 0; i < pageTexts.length; i++)
				{
					int pageNum = ContentFileUtil.getPageNumFromFileName(FileUtil.getFilenameWithoutExt(pageTexts[i].getName()));
					String pageText = ContentFileUtil.getStringFromPageTextFile(pageTexts[i]);
					boolean isExist = false;
					
					if (contentPages != null && contentPages.size() > 0)
					{
						for (ContentPageDto dto : contentPages)
						{
							if (dto.pageNum == pageNum)
							{
								dto.pageText = pageText;
								contentPageDao.deleteContentPage(dto.contentId, dto.pageNum);
								contentPageDao.insertContentPages(dto);
								// The removal is followed at once by break, so the for-each
								// iterator is never advanced after the list changes.
								contentPages.remove(dto);
								isExist = true;
								break;
							}
						}
					}
					
					if (!isExist)
					{
						ContentPageDto dto = new ContentPageDto();
						dto.contentId = contentId;
						dto.pageNum = pageNum;
						dto.pageText = pageText;
						contentPageDao.insertContentPages(dto);
					}
				}
				
				// テキストファイルが存在しなくなったページを削除
				if (contentPages != null && contentPages.size() > 0)
				{
					for (ContentPageDto dto : contentPages)
					{
						contentPageDao.deleteContentPage(dto.contentId, dto.pageNum);
					}
				}
				
				contentPageDao.commit();
				
				// Text files are deleted only after the commit, so a rollback leaves them in place
				// for a later run; a failed delete is ignored.
				for (File pageText : pageTexts)
				{
					try
					{
						pageText.delete();
					}
					catch (Exception e)
					{
					}
				}
			}
			catch (Exception e)
			{
				// The rethrow is unchecked and happens before the resource transaction, so the
				// resources directory is not deleted in this case.
				contentPageDao.rollback();
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * 作業中に取得した保管パスからファイルを削除する
	 * @param rawZipPath
	 * @param ImageZipPath
	 */
	public void deleteFile(String rawZipPath,String ImageZipPath){
		/**
		 * 任意の保管場所に保存されたzipファイルを削除
		 */
		if (!StringUtil.isNullOrWhiteSpace(rawZipPath)){
			// Null or blank paths are skipped, so either archive may be absent.
			FileUtil.delete(rawZipPath);
		}
		if (!StringUtil.isNullOrWhiteSpace(ImageZipPath)){
			FileUtil.delete(ImageZipPath);
		}
	}

	/**
	 * 指定したパスのzipファイルが指定したパスワードで完全展開可能かを返します。
	 * @param zipPath チェックするzipファイルパス
	 * @param tempDirectoryPath 展開先の一時ディレクトリパス
	 * @param secret パスワードチェックに使うパスワード
	 * @return 展開可能な場合はtrue、展開不可能の場合false
	 * @throws ABVException 
	 * @throws ZipException 
	 * @throws NoSuchAlgorithmException 
	 */
	public boolean checkPassword(String zipPath, String tempDirectoryPath, String secret) throws NoSuchAlgorithmException, ZipException, ABVException, IOException
	{
		// Extracts only meta.json and reports whether it appeared. tempDirectoryPath is joined to
		// "meta.json" without a separator here, so it must already end with one.
		ZipFile zipFile = createZipFileInstance(zipPath, tempDirectoryPath, secret);
		
		try
		{
			FileHeader specifiedFile = zipFile.getFileHeader("meta.json");
			if (specifiedFile == null)
			{
				return false;
			}
			extractZipFile(tempDirectoryPath, zipFile, specifiedFile);
			return FileUtil.exists(tempDirectoryPath + "meta.json");
		}
		catch (IOException e)
		{
			// A wrong password can surface as an IOException whose message mentions a password or
			// as the ZipException code below. Both give false, and every other error propagates.
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("password"))
			{
				return false;
			}
			
			throw e;
		}
		catch (ZipException e)
		{
			// 5: パスワード誤り
			if (e.getCode() == 5)
			{
				return false;
			}
			
			throw e;
		}
		finally
		{
			// The extracted meta.json is removed in every outcome, and errors from that delete are
			// ignored.
			try
			{
				FileUtil.delete(tempDirectoryPath + "meta.json");
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * ZipFileのインスタンスを生成し、展開場所がなければ作成します。
	 * @param zipPath
	 * @param tempDirectoryPath
	 * @param secret
	 * @return ZipFileインスタンス
	 * @throws ZipException
	 * @throws NoSuchAlgorithmException
	 * @throws ABVException
	 */
	private ZipFile createZipFileInstance(String zipPath, String tempDirectoryPath,
			String secret) throws ZipException, NoSuchAlgorithmException,
			ABVException
	{
		// A password is derived only for encrypted archives, with a blank secret replaced by a
		// fixed fallback. The extraction directory is created here, and failing to create it
		// throws ABVException before any entry is read.
		ZipFile zipFile = new ZipFile(zipPath);
		zipFile.setRunInThread(true);
		
		if(zipFile.isEncrypted()){
			
			secret = StringUtil.isNullOrEmpty(secret) ? "default" : secret;
			
			String zipPassword = SecurityUtil.getZipPassword("Reader+", secret);
			zipFile.setPassword(zipPassword);
		}
		
		if(!FileUtil.createNewDirectory(tempDirectoryPath))
		{
			throw new ABVException(ABVExceptionCode.C_E_SYSTEM_0101, "Can't create content directory " + tempDirectoryPath);
		}
		return zipFile;
	}
	
	/**
	 * 指定のzipファイルを展開します。
	 * なお、zipファイル自体の消去も行います。
	 * @param contentId コンテンツID（パスワード生成に使用）
	 * @param zipFilePath zipファイルパス
	 * @param extractPath 展開先のディレクトリパス
	 * @throws ZipException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ABVException
	 */
	public void extractZipFile(long contentId, String zipFilePath, String extractPath) throws ZipException,NoSuchAlgorithmException, IOException, ABVException{
		// The password is derived from the content id. The archive is deleted after a successful
		// extraction.
		String secret = SecurityUtil.getZipPassword(contentId, "ABook+");
		extractZipFile(contentId, zipFilePath, extractPath, secret, Boolean.TRUE);
	}
	
	/**
	 * 指定のzipファイルを展開します。
	 * @param contentId コンテンツID（現状未使用）	
	 * @param zipFilePath zipファイルパス
	 * @param extractPath 展開先のディレクトリパス
	 * @param secret zipファイルのパスワード
	 * @param deleteZipFile zipファイルを削除するかのフラグ
	 * @throws ZipException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ABVException
	 */
	public void extractZipFile(long contentId, String zipFilePath, String extractPath, String secret, boolean deleteZipFile) throws ZipException,NoSuchAlgorithmException, IOException, ABVException{
		// Entries are extracted one at a time so each passes the path check. The archive is
		// deleted only after every entry succeeds, so a throwing entry leaves the ZIP in place.
		ZipFile zipFile = createZipFileInstance(zipFilePath, extractPath, secret);

		List<?> fileHeaders = zipFile.getFileHeaders();
		

		for (Object object : fileHeaders)
		{
			FileHeader fileHeader = (FileHeader) object;
		
			// Entries whose names end in Thumbs.db or thumbs.db are skipped, along with null
			// headers.
			if (fileHeader != null && !fileHeader.getFileName().endsWith("Thumbs.db") && !fileHeader.getFileName().endsWith("thumbs.db"))
			{
				extractZipFile(extractPath, zipFile, fileHeader);
			}
		}
		
		if(deleteZipFile){
			FileUtil.delete(zipFilePath);
		}
	}
	
	/**
	 * 指定したzipファイルのFileHeaderを指定したパスで展開します。
	 * @param extractPath 展開先のパス
	 * @param zipFile Zipファイル
	 * @param fileHeader 抜き出す対象のFileHeader
	 * @throws ZipException
	 * @throws IOException
	 */
	private void extractZipFile(String extractPath, ZipFile zipFile, FileHeader fileHeader) 

			throws ZipException, IOException
	{
		// The entry name is appended to extractPath with a separator, so a name holding ..
		// segments could point elsewhere until the canonical check below.
		String outFilePath = extractPath + File.separator + fileHeader.getFileName();
		File outFile = new File(outFilePath);
		
		// An entry that resolves outside extractPath throws before any directory or file is
		// created.
		if (!isInsideDirectory(new File(extractPath), outFile))
		{
			throw new IOException("Zip entry is outside of the target dir: " + fileHeader.getFileName());
		}
		
		// Directory entries only create folders and carry no data to copy.
		if (fileHeader.isDirectory())
		{
			outFile.mkdirs();
			return;
		}
		
		File parentDire = outFile.getParentFile();
		if(!parentDire.exists())
		{
			parentDire.mkdirs();
		}
		
		ZipInputStream zipIs = null;
		BufferedOutputStream outStream = null;

		try{
			
			zipIs = zipFile.getInputStream(fileHeader);
			
			outStream = new BufferedOutputStream(new FileOutputStream(outFile));
		 
			byte[] readBuff = new byte[1024];
			 
			int readLen = -1;
		 
			while((readLen = zipIs.read(readBuff)) != -1)
			{
				outStream.write(readBuff, 0, readLen);
			}
			
			outStream.flush();

		}finally{
			
			if(outStream != null){
				try{
					outStream.close();
				}catch(Exception e){
				}
			}
			if(zipIs != null){
				try{
					zipIs.close(true);
				}catch(Exception e){
				}
			}
		}
		
		// Stored attributes are applied after both streams are closed, so the file content is
		// complete when they are set.
		UnzipUtil.applyFileAttributes(fileHeader ,outFile);
		
		Logger.d("unzip", "done extracting : %s", fileHeader.getFileName());

	}
	
	/**
	 * 指定したファイルが指定したディレクトリ配下にあるかを返します。
	 * @param baseDir ディレクトリ
	 * @param file ファイル
	 * @return 配下にある場合はtrue
	 * @throws IOException
	 */
	private boolean isInsideDirectory(File baseDir, File file) throws IOException
	{
		// Canonical paths resolve .. segments and links before comparing.
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath))
		{
			return true;
		}
		// The prefix carries a trailing separator, so base /d/c1 accepts /d/c1/a.png but rejects
		// /d/c10/a.png.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * コンテンツリソースファイルをキャッシュフォルダにコピーと復号を行う
	 * 引数のコンテンツの状態によって取得するディレクトリが変更されるため注意
	 * @param contentId
	 * @return
	 */
	public String getContentCacheDirWithExtract(final long contentId)
    {	
		// Returns the resources directory for unprotected content or content without a row. For
		// protected content it returns the existing cache when the directory and <id>.json both
		// exist, and otherwise rebuilds the cache from the resource rows.
		String cacheDir = null;

		if(contentDao.isExist(contentId) && ABVEnvironment.getInstance().isContentProtected)
		{	
			Logger.d(TAG, "[getContentCacheDirWithExtract]:ProtectedContentId=" + contentId);
			File cacheDirectory = ABVEnvironment.getInstance().getContentCacheDirectory(contentId);
			String completeJsonPath = cacheDirectory.getPath() + "/" + contentId +".json";
			boolean chaheDirExist = cacheDirectory.exists();
			boolean completeJsonExist = FileUtil.exists(completeJsonPath);

			// Completeness here is judged by the <id>.json file, not by the complete.file marker
			// this method writes.
			if(!chaheDirExist||!completeJsonExist){
				File contentResourceDir = new File(ABVEnvironment.getInstance().getContentResourcesDirectoryPath(contentId,false));
				
				// existJSON true allows this content's own stale directory to be picked as the
				// oldest and removed before the rebuild.
				cleanContentCacheDirectory(cacheDirectory, true);
				
				// result starts true, so content with no resource rows still gets the marker file
				// and the cache path.
				boolean result = true;
				List<ContentResourceDto> contentResources = contentResourceDao.getContentResources(contentId);
				
				for(ContentResourceDto dto : contentResources)
				{	
					result = decryptResourceFile(dto,contentResourceDir,cacheDirectory);
					if(result){
						Logger.d(TAG, "copy to %s%s/%s from %s%s/%s successful.",cacheDirectory,dto.subDirectory,dto.resourceFileName,contentResourceDir,dto.subDirectory,dto.hashedFileName);
					}else{
						Logger.e(TAG, "copy to " + cacheDirectory + dto.subDirectory+File.separator+dto.resourceFileName
								+ " from " + contentResourceDir + dto.subDirectory + File.separator + dto.hashedFileName + " failed.");
						// Restoring stops at the first failed file; the completion file is then
						// not created, and the method returns null instead of the cache
						// path.
						break;
					}
				}
				
				/**
				 * 完了ファイル作成
				 */
				try {
					File copyComplete = new File(cacheDirectory.getPath(), COMPLETE_FILE);
					// The marker is written only when every file was restored, and it is not
					// rewritten if already present.
					if (result && !copyComplete.exists()) {
						FileUtil.createNewFile(copyComplete.getAbsolutePath());
						Logger.i(TAG, "Create " + COMPLETE_FILE + " :" + contentId);
					}
				} catch (IOException e) {
					Logger.e(TAG, "Create " + COMPLETE_FILE + " failed. dir="
							+ cacheDirectory.getPath() + " exists="
							+ FileUtil.exists(cacheDirectory.getPath()));
					throw new RuntimeException(e);
				}
				
				cacheDir = result ? cacheDirectory.getPath() : null;
				// Permissions are set even when restoration failed and null is returned.
				chmodFile(cacheDirectory);
			}else{
				cacheDir = cacheDirectory.getPath();
				// existJSON false keeps this content's up-to-date cache from being chosen for
				// deletion.
				cleanContentCacheDirectory(cacheDirectory, false);
			}
		}else{
			// Without protection, or without a content row, no cache is used, and the resource
			// files are read in place.
			cacheDir = ABVEnvironment.getInstance().getContentResourcesDirectoryPath(contentId,false);
		}
		return cacheDir;
    }
	

	/**
	 * 指定したディレクトリと直下のmp4ファイルに実行権限を付与
	 * @param cacheDir
	 */
	private void chmodFile(File cacheDir) {
		// Sets mode 755 on the cache directory and its direct .mp4 children; an IOException is
		// only logged.
		Logger.d(TAG,"[chmodFile]: cacheDir=" + cacheDir.getAbsolutePath());
		
		try
		{
			RuntimeUtil.exec("chmod 755 " + cacheDir.getAbsolutePath());
			
			File[] files = FileUtil.getChildFiles(cacheDir);
			if(files != null){
				for(File file : files){
					// The extension test lower-cases the path first, so .MP4 also matches.
					if(file.getPath().toLowerCase().endsWith(".mp4")){
						RuntimeUtil.exec("chmod 755 " + file.getAbsolutePath());
					}
				}
			}
		}catch(IOException e)
		{
			Logger.d(TAG, "chmod error. " + cacheDir.getAbsolutePath(), e);
		}
	}
	
	/**
	 * コンテンツが全部展開しているかの判断
	 * @param contentId
	 * @return
	 */
	public boolean isCompleteContentExtract(long contentId) {
		return isCompleteContentExtract(ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId));
	}

	/**
	 * Only the marker's presence is checked, not whether the files it vouches for still exist.
	 */
	public boolean isCompleteContentExtract(String directoryPath) {
		return FileUtil.exists(directoryPath + "/" + COMPLETE_FILE);
	}
	
	/**
	 * キャッシュディレクトリ内のコンテンツディレクトリ数がキャッシュサイズ以上の場合、最も古いディレクトリを削除する。
	 * existJSONがfalseの場合は引数のコンテンツディレクトリを削除対象から除外する。
	 * @param cacheDirectory
	 * @param existJSON
	 */
	private void cleanContentCacheDirectory(File cacheDirectory,boolean existJSON)
	{	
		
		// A cacheSize of zero or less disables cleanup entirely.
		int cacheSize = ABVEnvironment.getInstance().cacheSize;
		if(cacheSize<=0){
			return;
		}
		Logger.d(TAG, "[cleanContentCacheDirectory]: cacheDir=%s, cacheSize=%s",cacheDirectory.getAbsolutePath(),cacheSize);
		File parentDirectory = cacheDirectory.getParentFile();

		File[] childDirectories = FileUtil.getChildDirectories(parentDirectory);
		
		// Counts the sibling cache directories and acts when the count reaches cacheSize, deleting
		// at most one directory per call.
		if(childDirectories != null && childDirectories.length>= cacheSize)
		{
			File file = null;

			for(File dir : childDirectories)
			{
				// This keeps the oldest lastModified. For example, with cacheSize 3 and siblings
				// a(10), b(5), c(7), b is deleted.
				if(file == null || file.lastModified() > dir.lastModified())
				{
					// With existJSON false, cacheDirectory is never chosen, so the next-oldest
					// sibling goes instead.
					if(!dir.equals(cacheDirectory)||existJSON)
					{	
						
						file = dir;
					}
				}
			}
			
			if(file!=null){
				FileUtil.delete(file);
			}
		}
	}
	
	/**
	 * コンテンツIDに紐づくキャッシュコンテンツを削除する。
	 * @param contentId
	 */
	public void removeContentCash(long contentId)
	{
		// Without protection no cache copy exists, so there is nothing to remove.
		if(!ABVEnvironment.getInstance().isContentProtected){
			return;
		}
		File contentCacheDir = ABVEnvironment.getInstance().getContentCacheDirectory(contentId);
		
		FileUtil.delete(contentCacheDir);
	}
	
	/**
	 * キャッシュコンテンツをすべて削除する。
	 * @return
	 */
	public boolean removeAllContentCash(){
		if(!ABVEnvironment.getInstance().isContentProtected){
			return true;
		}
		// Deletes the children of the cache root but keeps the root itself; the result is
		// FileUtil's.
		String cacheDir = ABVEnvironment.getInstance().cacheDirectory;
		return FileUtil.deleteChilds(cacheDir);
	}
	
	public String getPdfPath(long contentId) throws IOException{
		
		// Restores the cache first. It throws FileNotFoundException when restoration failed or
		// when the named PDF is missing, and returns null when the content is not a PDF.
		String restoredContentPath = getContentCacheDirWithExtract(contentId);
		
		if(ABVEnvironment.getInstance().isContentProtected){
			RuntimeUtil.exec("chmod 751 " + restoredContentPath);
		}
		
		if(restoredContentPath == null){
			throw new FileNotFoundException();
		}
		
		// The content JSON is read from the restored directory, so it must have been unpacked and
		// restored along with the other files.
		ContentJSON contentInfoJson = AbstractLogic.getLogic(ContentLogic.class).getContentInfoJson(restoredContentPath,contentId);
		
		if(contentInfoJson != null && contentInfoJson.isPdf()){
			String pdfPath = restoredContentPath + "/" + contentInfoJson.getPdfFileName();
			if(!FileUtil.exists(pdfPath)){
				Logger.e(TAG, "getPdfPath: File not found. filepath=" + pdfPath);
				throw new FileNotFoundException();
			}
			
			return pdfPath;
		}
		
		return null;
	}
	
	/**
	 * コンテンツディレクトリ配下の動画ファイルパスを返す。
	 * @param contentId
	 * @return
	 */
	public List<String> getMoviePathList(long contentId) throws IOException{
		
		// Restores the cache first and returns an empty list when restoration failed.
		String restoredContentPath = getContentCacheDirWithExtract(contentId); 
		
		if(ABVEnvironment.getInstance().isContentProtected){
			RuntimeUtil.exec("chmod 751 " + restoredContentPath);
		}
		
		List<String> moviePathList = new ArrayList<String>(); 
		
		if(restoredContentPath == null){
			return moviePathList;
		}
		
		String[] files = new File(restoredContentPath).list();
		
		if(files != null){
			for(String file : files){
				// Only top-level names are listed, and the suffix test is case-sensitive, so files
				// in subfolders or with extensions such as .MP4 are not returned.
				if(file.endsWith(".mp4")
						|| file.endsWith(".mov")
						|| file.endsWith(".m4v")){
					moviePathList.add(restoredContentPath + "/" + file);
				}
			}
		}
		
		return moviePathList;
	}
	
	/**
	 * コンテンツをダウンロード完了状態に変更
	 * @param contentId
	 */
	public void configureContent(long contentId){
		
		// Marks the content as downloaded. When a previous download left a page-count snapshot, it
		// first clears PDF thumbnails and handles pages that no longer exist.
		ContentDto content = contentDao.getContent(contentId);
		
		if(content != null){
			
			if(content.downloadedFlg){
				ContentOldPdfDto contentOldPdf = contentOldPdfDao.getContentOldPdf(contentId);

				if(contentOldPdf != null){

					ContentDto equalsDto = contentDao.getContent(contentId);
					int allPageNumOld = contentOldPdf.allPageNum;
					int allPageNumNow = equalsDto.allPageNum;

					// PDFサムネイルのキャッシュを削除
					File thumb = new File(ABVEnvironment.getInstance().getPdfThumbnailDirectory(contentId));
					// Thumbnails are cleared whenever a prior snapshot exists, whether or not the
					// page count changed.
					FileUtil.deleteChilds(thumb);	

					//ページ数が減少した場合は書き込みデータの削除
					if(allPageNumNow < allPageNumOld){
						File markFile = ABVEnvironment.getInstance().getContentMarkingDirectory(contentId, false);

						for(int i = allPageNumNow; i < allPageNumOld; i++){
							FileUtil.delete(markFile.getAbsolutePath() + File.separator + i + ".png");

							AbstractDao.getDao(ContentMarkingDao.class).deleteMarking(contentId, i);
						}
					}

					//ページ数が減少した場合はメモチェック
					if(allPageNumNow < allPageNumOld){
						ContentMemoDao memoDao = AbstractDao.getDao(ContentMemoDao.class);

						List<ContentMemoDto> memoList = memoDao.getMemoList(equalsDto.contentId);
						if(memoList != null){
							for(int i = 0; i < memoList.size(); i++){
								// Pages are zero-based here, so memos above index allPageNumNow -
								// 1 are moved onto the last remaining page, e.g. page 6 of 7.
								if(memoList.get(i).pageNum > allPageNumNow - 1){
									Logger.v(TAG, "memo update : %s", memoList.get(i));
									memoDao.moveMemo(memoList.get(i), allPageNumNow -1);
								}
							}
						}
					}
				}

			}
			
			// The current page count and orientation are stored as the snapshot compared on the
			// next update, including on a first download.
			contentOldPdfDao.insertContentOldPdf(contentId, content.allPageNum,content.orientation);

			content.downloadedFlg = true;
			content.downloadingFlg = false;
			content.updatedFlg = false;
			content.newFlg = false;

			contentDao.updateContent(content, false);
		}
	}
	
	public String getGuidePDFFilePath(long contentId){
		// Builds the path only; it does not check that the guide PDF exists.
		return ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId)+ "/" +GUIDE_PDF_FILE_NAME;
	}
}
