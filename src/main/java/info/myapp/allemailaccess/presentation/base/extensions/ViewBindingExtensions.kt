package info.myapp.allemailaccess.presentation.base.extensions
